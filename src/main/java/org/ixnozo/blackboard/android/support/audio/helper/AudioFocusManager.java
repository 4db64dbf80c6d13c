/*
 * Process-wide singleton that requests and abandons music-stream audio focus through the system
 * AudioManager, logging focus changes and refusals. The AudioManager is fetched lazily from the
 * context passed to requestFocus and dropped on abandonFocus, so a later request fetches it again.
 * On SDK 7 and below both calls return at once and no listener exists.
 */
package org.ixnozo.blackboard.android.support.audio.helper;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import org.ixnozo.blackboard.android.utils.LogUtils;

public class AudioFocusManager {

    private static final String TAG = AudioFocusManager.class.getSimpleName();
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener = null;
    /**
     * Created eagerly at class load; the private constructor keeps it the only instance.
     */
    private static AudioFocusManager instance = new AudioFocusManager();

    private AudioFocusManager() {
        if (Build.VERSION.SDK_INT > 7) {
            // Only loss and gain are logged; transient losses and other changes pass silently.
            focusListener = focusChange -> {
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    LogUtils.debugWithTag(TAG, "Audio lose focus");
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    LogUtils.debugWithTag(TAG, "Audio Get focus");
                }
            };
        }
    }

    public static AudioFocusManager getInstance() {
        return instance;
    }

    public void requestFocus(Context context) {
        if (Build.VERSION.SDK_INT <= 7) {
            return;
        }

        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        if (audioManager != null) {
            LogUtils.infoWithTag(TAG, "Request audio focus");
            int result = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            // A refusal is only logged; the void return tells callers nothing.
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                // could not get audio focus.
                LogUtils.infoWithTag(TAG, "request audio focus fail. " + result);
            }
        }
    }

    public void abandonFocus() {
        if (Build.VERSION.SDK_INT <= 7) {
            return;
        }

        if (audioManager != null) {
            LogUtils.infoWithTag(TAG, "Abandon audio focus");
            audioManager.abandonAudioFocus(focusListener);
            // A second abandonFocus in a row then returns without calling the system.
            audioManager = null;
        }
    }

}
