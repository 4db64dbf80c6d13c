// Stand-in for the SingSound speech SDK: AudioTypeForEvaEnum, the audio format an evaluation reads.
package com.constraint;

public enum AudioTypeForEvaEnum {
    WAV("wav"), MP3("mp3"), OGG("ogg"), OGG_OPUS("opus"), AMR("amr"), PCM("pcm");

    public final String value;

    AudioTypeForEvaEnum(String value) {
        this.value = value;
    }
}
