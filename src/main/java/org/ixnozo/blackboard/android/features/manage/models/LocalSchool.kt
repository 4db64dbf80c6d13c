/*
 * Pairs the current School with the full list of schools.
 */
package org.ixnozo.blackboard.android.features.manage.models

import com.ixravel.logic.http.response.AllAppsResp.School

data class LocalSchool(val current: School, val allSchool: List<School>)
