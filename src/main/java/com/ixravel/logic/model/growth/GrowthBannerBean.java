package com.ixravel.logic.model.growth;

import java.io.Serializable;

/**
 * A banner of the growth page. Its fields are not read by the app.
 */
public class GrowthBannerBean implements Serializable {
}
