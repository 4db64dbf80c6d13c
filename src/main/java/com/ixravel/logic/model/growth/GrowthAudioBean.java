package com.ixravel.logic.model.growth;

import java.io.Serializable;

/**
 * The voice clip of a growth record's media. Its fields are not read by the app.
 */
public class GrowthAudioBean implements Serializable {
}
