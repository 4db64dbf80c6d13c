/*
 * Groups three listener contracts. The recorders call RecognitionListener's onStart, then onBuffer
 * for each audio chunk, then onStop. CompleteListener signals completion, and StateListener
 * reports a ready flag.
 */
package org.ixnozo.blackboard.android.features.message.spoken.helper.chivox;

import com.ixravel.logic.model.Homework;

import org.json.JSONException;

public interface ChivoxCallbacks {

    interface RecognitionListener {
        void onStart(String examType, String evaluateWordOrSentence, String filePath, boolean isLocal, Homework.UploadAIResultType type ) throws JSONException;

        void onStop();

        void onBuffer(byte[] data, int size);
    }

    interface CompleteListener {
        void onDone();
    }

    interface StateListener {
        void onStateChanged(boolean ready);
    }

}
