// Stand-in for the SingSound speech SDK: WarrantIdNeedUpdateCallback, called when the engine's warrant expires.
package com.xs.impl;

public interface WarrantIdNeedUpdateCallback {
    void onWarrantIdNeedUpdate();
}
