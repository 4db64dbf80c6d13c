/*
 * Builds a new OkHttp REST template for each request, sets the application's default headers on it
 * and casts it to the requested type.
 */
package org.ixnozo.blackboard.android;

import welvevio.android.injection.BeanFactory;
import welvevio.rest.spi.okhttp.OkHttpRestTemplate;

/**
 * Makes the REST template: every call sends the application's default headers (protocol-version).
 */
public class RestTemplateBeanFactory implements BeanFactory {

    private final MainApplication application;

    public RestTemplateBeanFactory(MainApplication application) {
        this.application = application;
    }

    @Override
    public <T> T getBean(Class<T> type) {
        OkHttpRestTemplate template = new OkHttpRestTemplate();
        template.setDefaultHeaders(application.defaultHeaders);
        // Asking for a type that the template is not an instance of throws ClassCastException.
        return type.cast(template);
    }
}
