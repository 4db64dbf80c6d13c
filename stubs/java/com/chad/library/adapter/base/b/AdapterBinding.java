// Stand-in for the item-provider annotation of BaseRecyclerViewAdapterHelper 2.x (com.chad.library) as the app
// writes it: viewId holds the provider's layout, layoutId its view type.
package com.chad.library.adapter.base.b;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AdapterBinding {
    int viewId();

    int layoutId();
}
