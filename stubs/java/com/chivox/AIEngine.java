// Stand-in for the Chivox speech engine (com.chivox.AIEngine), a native library that does not load
// on the JVM: no engine can be created (aiengine_new gives 0) and every call on it fails (-1).
package com.chivox;

import android.content.Context;

public class AIEngine {
    public static final int AIENGINE_MESSAGE_TYPE_JSON = 1;

    public interface aiengine_callback {
        int run(byte[] id, int type, byte[] data, int size);
    }

    public static long aiengine_new(String cfg, Context context) {
        return 0;
    }

    public static int aiengine_delete(long engine) {
        return engine == 0 ? -1 : 0;
    }

    public static int aiengine_start(long engine, String param, byte[] id, aiengine_callback callback, Context context) {
        return -1;
    }

    public static int aiengine_feed(long engine, byte[] data, int size) {
        return -1;
    }

    public static int aiengine_stop(long engine) {
        return -1;
    }
}
