package org.ixnozo.blackboard.android;

import welvevio.android.injection.BeanFactory;
import welvevio.storage.support.WelvevioStorageTemplate;

/**
 * Makes the storage template over the file host that the older screens load stored files from.
 */
public class StorageTemplateBeanFactory implements BeanFactory {

    static final String STORAGE_URL = "http://file.app.example/";

    private final MainApplication application;

    public StorageTemplateBeanFactory(MainApplication application) {
        this.application = application;
    }

    @Override
    public <T> T getBean(Class<T> type) {
        WelvevioStorageTemplate template = new WelvevioStorageTemplate();
        template.setStorageUrl(STORAGE_URL);
        // as in the storage configuration: without a volume address of its own, the storage address serves both
        template.setVolumeUrl(STORAGE_URL);
        return type.cast(template);
    }
}
