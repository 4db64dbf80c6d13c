// Stand-in for Apache/Taobao Weex SDK (InitConfig and its Builder).
package com.taobao.weex;

import com.taobao.weex.adapter.DefaultWXHttpAdapter;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;

public class InitConfig {
    private IWXImgLoaderAdapter imgAdapter;
    private DefaultWXHttpAdapter httpAdapter;

    public static class Builder {
        private IWXImgLoaderAdapter imgAdapter;
        private DefaultWXHttpAdapter httpAdapter;

        public Builder setImgAdapter(IWXImgLoaderAdapter adapter) {
            this.imgAdapter = adapter;
            return this;
        }

        /**
         * This Builder takes the DefaultWXHttpAdapter class, while the Weex Builder accepts any
         * IWXHttpAdapter.
         */
        public Builder setHttpAdapter(DefaultWXHttpAdapter adapter) {
            this.httpAdapter = adapter;
            return this;
        }

        public InitConfig build() {
            InitConfig config = new InitConfig();
            config.imgAdapter = imgAdapter;
            config.httpAdapter = httpAdapter;
            return config;
        }
    }
}
