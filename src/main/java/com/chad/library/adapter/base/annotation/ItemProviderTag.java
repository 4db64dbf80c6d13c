/*
 * A runtime-retained annotation for types, carrying two int values, viewType and layout, that can
 * be read by reflection.
 */
package com.chad.library.adapter.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ItemProviderTag {

    int viewType();

    int layout();
}
