package org.ixnozo.blackboard.android.features.manage.models

import com.ixravel.logic.http.response.AllAppsResp.AllAppsItem
import com.ixravel.logic.http.response.AllAppsResp.AppEntry
import com.ixravel.logic.http.response.AllAppsResp.School

/**
 * Transfer model for Home Apps and All Apps
 */
data class ManageApps(val homeApps: List<AppEntry>,
                      val schoolName: String,
                      val schools: List<School>,
                      val allApps: List<AllAppsItem>,
                      val allAppsFilterHomeApps: ArrayList<AllAppsItem>)
