package com.ixravel.logic.model.growth;

import java.io.Serializable;

/**
 * A growth record the user marked as favourite. Its fields are not read by the app.
 */
public class GrowthFavoriteBean implements Serializable {
}
