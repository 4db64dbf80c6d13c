/*
 * Base implementation of the SDK's ResultListener in which every callback is an empty no-op, so
 * subclasses override only the events they need. Any event left unoverridden, such as volume
 * updates, recording buffers, results or the front and back timeouts, is silently ignored.
 */
package org.ixnozo.blackboard.android.features.message.spoken.helper.listener;

import com.constraint.ResultBody;
import com.xs.impl.ResultListener;

import org.json.JSONObject;

public abstract class AbstractResultListener implements ResultListener {
    @Override
    public void onPlayCompeleted() {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onUpdateVolume(int volume) {

    }

    @Override
    public void onEnd(ResultBody resultBody) {

    }

    @Override
    public void onRecordStop() {

    }

    @Override
    public void onResult(JSONObject result) {

    }

    @Override
    public void onRecordingBuffer(byte[] data, int size) {

    }

    @Override
    public void onRecordLengthOut() {

    }

    @Override
    public void onFrontVadTimeOut() {

    }

    @Override
    public void onBackVadTimeOut() {

    }
}
