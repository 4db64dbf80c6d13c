package com.ixravel.logic.model.growth;

import java.io.Serializable;

/**
 * One picture of a growth record's media. Its fields are not read by the app.
 */
public class GrowthImageBean implements Serializable {
}
