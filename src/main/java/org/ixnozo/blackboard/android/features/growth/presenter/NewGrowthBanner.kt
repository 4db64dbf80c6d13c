/*
 * Carries an optional list of growth history banners, null by default.
 */
package org.ixnozo.blackboard.android.features.growth.presenter

import com.ixravel.logic.http.response.growth.GrowthHistoryResponse

data class NewGrowthBanner(
    val bannerList: List<GrowthHistoryResponse.GrowthBanner>? = null,
)
