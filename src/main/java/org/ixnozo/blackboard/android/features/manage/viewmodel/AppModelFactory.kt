/*
 * Builds any requested view model by calling its public constructor that takes one
 * ManageViewModel, passing the instance held here.
 */
package org.ixnozo.blackboard.android.features.manage.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class AppModelFactory(
    private val appModel: ManageViewModel
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return modelClass.getConstructor(ManageViewModel::class.java)
            .newInstance(appModel)
    }
}
