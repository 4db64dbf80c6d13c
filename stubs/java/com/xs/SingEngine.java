// Stand-in for the SingSound speech engine (com.xs.SingEngine), a native library that does not load
// on the JVM: no engine can be created (newInstance throws), so callers take their "engine not
// built" path; the instance members exist only for the callers to compile and do nothing.
package com.xs;

import android.content.Context;

import com.constraint.AudioTypeForEvaEnum;
import com.constraint.CoreProvideTypeEnum;
import com.xs.impl.ResultListener;
import com.xs.impl.WarrantIdNeedUpdateCallback;

import org.json.JSONObject;

public class SingEngine {
    private SingEngine() {
    }

    public static SingEngine newInstance(Context context) throws Exception {
        throw new Exception("SingSound engine is not available");
    }

    public void switchLog(boolean enable, boolean writeFile) {
    }

    public void setLogLevel(long level) {
    }

    public void setLogEnable(long enable) {
    }

    public void setListener(ResultListener listener) {
    }

    public void setServerType(CoreProvideTypeEnum type) {
    }

    public void setServerTimeout(long seconds) {
    }

    public void setEnableAsync(int enable) {
    }

    public void setLocalEvaluationBlankSleepTime(long millis) {
    }

    public JSONObject buildInitJson(String appKey, String secretKey) {
        return new JSONObject();
    }

    public void setNewCfg(JSONObject cfg) {
    }

    public void createEngine() {
    }

    public void setWarrantIdNeedUpdateCallback(WarrantIdNeedUpdateCallback callback) {
    }

    public void setAuthInfo(String warrantId, long expireAt) {
    }

    public void setSampleRate(long sampleRate) {
    }

    public JSONObject buildStartJson(String userId, JSONObject request) {
        return new JSONObject();
    }

    public void setStartCfg(JSONObject cfg) {
    }

    public void setAudioTypeForEva(AudioTypeForEvaEnum type) {
    }

    public void setWavPath(String path) {
    }

    public void startWithPCM(String path) {
    }

    public void start() {
    }

    public void stop() {
    }

    public void cancel() {
    }

    public void delete() {
    }
}
