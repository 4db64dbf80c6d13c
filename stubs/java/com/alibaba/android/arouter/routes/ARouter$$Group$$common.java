/*
 * Maps each dialog-service path to a PROVIDER RouteMeta with no param types, priority -1 and extra
 * Integer.MIN_VALUE; a repeated path would replace the earlier entry.
 */
package com.alibaba.android.arouter.routes;

import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.model.RouteMeta;
import com.alibaba.android.arouter.facade.template.IRouteGroup;
import com.common.module.facade.service.impl.BottomDialogService;
import com.common.module.facade.service.impl.CommonDialogService;
import com.common.module.facade.service.impl.GridSelectDialogService;
import com.common.module.facade.service.impl.InputDialogService;
import com.common.module.facade.service.impl.SingleSelectDialogService;
import com.common.module.facade.service.impl.WheelDialogService;

import java.util.Map;

/**
 * The routes of the group "common": what arouter-compiler makes from the @Route(path = ...) of the
 * six dialog services (see ARouter$$Root$$app).
 */
public class ARouter$$Group$$common implements IRouteGroup {

    @Override
    public void loadInto(Map<String, RouteMeta> atlas) {
        put(atlas, "/common/service/bottomDialog", BottomDialogService.class);
        put(atlas, "/common/service/commonDialog", CommonDialogService.class);
        put(atlas, "/common/service/gridDialog", GridSelectDialogService.class);
        put(atlas, "/common/service/inputDialog", InputDialogService.class);
        put(atlas, "/common/service/singleDialog", SingleSelectDialogService.class);
        put(atlas, "/common/service/wheelDialog", WheelDialogService.class);
    }

    private static void put(Map<String, RouteMeta> atlas, String path, Class<?> service) {
        atlas.put(path, RouteMeta.build(RouteType.PROVIDER, service, path, "common", null, -1, Integer.MIN_VALUE));
    }
}
