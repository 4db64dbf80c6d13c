package org.ixnozo.blackboard.android.service.support;

import android.content.Context;

import org.ixnozo.blackboard.android.service.SlipService;

import welvevio.android.injection.BeanFactory;

/**
 * Makes the SlipService bean for MainApplication's registry.
 */
public class SlipServiceBeanFactory implements BeanFactory {

    private final Context context;

    public SlipServiceBeanFactory(Context context) {
        this.context = context;
    }

    @Override
    public <T> T getBean(Class<T> type) {
        return type.cast(new SlipService() {
        });
    }
}
