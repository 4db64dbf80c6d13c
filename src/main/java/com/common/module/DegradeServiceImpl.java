/*
 * Implements ARouter's degrade service with empty callbacks, so both a lost route and service
 * initialisation do nothing here.
 */
package com.common.module;

import android.content.Context;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.service.DegradeService;

public class DegradeServiceImpl implements DegradeService {
    /**
     * 路由跳转失败时的全局降级回调
     */
    @Override
    public void onLost(Context context, Postcard postcard) {
    }

    @Override
    public void init(Context context) {
    }
}
