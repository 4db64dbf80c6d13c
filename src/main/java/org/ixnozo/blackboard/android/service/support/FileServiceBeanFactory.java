package org.ixnozo.blackboard.android.service.support;

import android.content.Context;

import org.ixnozo.blackboard.android.service.FileService;

import welvevio.android.injection.BeanFactory;

/**
 * Makes the FileService bean for MainApplication's registry.
 */
public class FileServiceBeanFactory implements BeanFactory {

    private final Context context;

    public FileServiceBeanFactory(Context context) {
        this.context = context;
    }

    @Override
    public <T> T getBean(Class<T> type) {
        return type.cast(new FileService() {
        });
    }
}
