/*
 * Checks whether the microphone and camera can actually be used, beyond the granted-permission
 * flag. canRecordAudio opens a 44.1 kHz stereo 16-bit recorder, starts it and reads one 1024-byte
 * block. isCameraAvailable opens camera 0 and releases it, but for one listed model it relies only
 * on the runtime CAMERA permission. Both return false instead of throwing when the hardware call
 * fails.
 */
package com.quadanix.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import androidx.core.content.ContextCompat;

class AudioCameraChecker {
	private static int audioSource = MediaRecorder.AudioSource.MIC;
	private static int sampleRate = 44100;
	private static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Static, and reset on every canRecordAudio call, so all callers share one value.
	 */
	private static int minBufferSize;

	public static boolean canRecordAudio() {
		AudioRecord audioRecord = null;
		try {
			minBufferSize = 0;
			minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig,
					audioFormat);
			audioRecord = new AudioRecord(audioSource, sampleRate,
					channelConfig, audioFormat, minBufferSize);

			audioRecord.startRecording();
			// A STOPPED state is accepted as well as RECORDING, and the read below then decides.
			if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING
					|| audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED
			) {
				byte[] buffer = new byte[1024];
				int readSize = audioRecord.read(buffer, 0, 1024);
				// A read of zero bytes or an error code means no audio is coming through. The
				// recorder is released in the finally block.
				if (readSize == AudioRecord.ERROR_INVALID_OPERATION || readSize <= 0) {
					return false;
				}
				audioRecord.stop();
				audioRecord.release();
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (audioRecord != null) {
				audioRecord.release();
			}
		}
	}

	static boolean isCameraAvailable(Context context ) {
		boolean available = true;
		// On this model the camera is never opened: below API 23 the result is true, and otherwise
		// it matches the CAMERA grant.
		if ("PAFM00".equalsIgnoreCase(Build.MODEL)){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
			return true;
		}
		Camera android;
		try {
			android = Camera.open(0);
			android.setDisplayOrientation(90);
		} catch (Exception e) {
			android = null;
			available = false;
		}

		// The handle is only non-null when open succeeded, so release is limited to that case.
		if (available) {
			android.release();
		}
		return available;
	}

}
