package org.ixnozo.blackboard.android.service.support;

import android.content.Context;

import org.ixnozo.blackboard.android.service.ContactService;

import welvevio.android.injection.BeanFactory;

/**
 * Makes the ContactService bean for MainApplication's registry.
 */
public class ContactServiceBeanFactory implements BeanFactory {

    private final Context context;

    public ContactServiceBeanFactory(Context context) {
        this.context = context;
    }

    @Override
    public <T> T getBean(Class<T> type) {
        return type.cast(new ContactService() {
        });
    }
}
