/*
 * Builds a new DefaultMessageService on each getBean call and casts it to the requested type.
 */
package org.ixnozo.blackboard.android.service.support;

import android.content.Context;

import org.ixnozo.blackboard.android.service.FileService;

import welvevio.android.injection.BeanFactory;
import welvevio.android.injection.Injections;
import welvevio.rest.WelvevioRestTemplate;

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
        // Both dependencies are looked up at call time. The template and FileService beans must
        // therefore already be registered when this bean is first requested.
        return type.cast(new DefaultMessageService(Injections.getBean(WelvevioRestTemplate.class),
                Injections.getBean(FileService.class)));
    }
}
