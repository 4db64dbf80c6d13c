// Stand-in for JsBridge (com.github.lzyzsd:jsbridge): BridgeHandler, handles a named call from JS.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
