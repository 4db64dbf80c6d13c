/*
 * Audio events keyed by a task string: pairing, a recording with its path and uploaded Audio, a
 * seek position, and a flag set or cleared. Implementers also take onStringResult.
 */
package org.ixnozo.blackboard.android.features.message.homework.callback;

import com.ixravel.logic.model.Audio;

public interface AudioCallback extends StringCallback{
	public void onAudioPair(String task, String name);
	public void onAudioRecord(String task, String name, String path, Audio uploaded);
	/**
	 * Path comes before name here, unlike in onAudioRecord.
	 */
	public void onAudioPosition(String task, String path, String name, int seekTime);
	public void onAudioFlag(String task, String path, boolean flag);
	public void onAudioFlagCleared(String task, String path, boolean flag);
}
