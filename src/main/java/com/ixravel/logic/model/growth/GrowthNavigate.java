package com.ixravel.logic.model.growth;

import java.io.Serializable;

/**
 * An entry of the growth page's navigation. Its fields are not read by the app.
 */
public class GrowthNavigate implements Serializable {
}
