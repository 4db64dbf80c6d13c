package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.alibaba.android.arouter.facade.template.IRouteRoot;

import java.util.Map;

/**
 * The app's route root, which ARouter's annotation processor (arouter-compiler) makes from the
 * @Route classes in an Android build; this Maven build runs no annotation processor on Kotlin, so it
 * is written here. All six routes are in the group "common".
 */
public class ARouter$$Root$$app implements IRouteRoot {

    @Override
    public void loadInto(Map<String, Class<? extends IRouteGroup>> routes) {
        routes.put("common", ARouter$$Group$$common.class);
    }
}
