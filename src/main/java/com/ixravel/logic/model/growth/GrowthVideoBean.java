package com.ixravel.logic.model.growth;

import java.io.Serializable;

/**
 * The video of a growth record's media. Its fields are not read by the app.
 */
public class GrowthVideoBean implements Serializable {
}
