package org.ixnozo.blackboard.android.service.support;

import android.content.Context;

import org.ixnozo.blackboard.android.service.MessageService;

import welvevio.android.injection.BeanFactory;

/**
 * Makes the MessageService bean for MainApplication's registry.
 */
public class MessageServiceBeanFactory implements BeanFactory {

    private final Context context;

    public MessageServiceBeanFactory(Context context) {
        this.context = context;
    }

    @Override
    public <T> T getBean(Class<T> type) {
        return type.cast(new MessageService() {
        });
    }
}
