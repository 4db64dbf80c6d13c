package org.ixnozo.blackboard.android.features.manage.models

/**
 * Divider row of the app-management list; it carries no data.
 */
class ManageUtils
