/*
 * getBean ignores the requested type and casts a new empty BoardService to it on each call, so
 * asking for any other type throws ClassCastException.
 */
package org.ixnozo.blackboard.android.service.support;

import android.content.Context;

import org.ixnozo.blackboard.android.service.BoardService;

import welvevio.android.injection.BeanFactory;

/**
 * Makes the BoardService bean for MainApplication's registry.
 */
public class BoardServiceBeanFactory implements BeanFactory {

    private final Context context;

    public BoardServiceBeanFactory(Context context) {
        this.context = context;
    }

    @Override
    public <T> T getBean(Class<T> type) {
        return type.cast(new BoardService() {
        });
    }
}
