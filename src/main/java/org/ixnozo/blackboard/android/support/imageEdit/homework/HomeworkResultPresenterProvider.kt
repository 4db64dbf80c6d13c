/*
 * Function object that creates a new HomeworkResultViewModel on each call, so no instance is
 * shared between callers.
 */
package org.ixnozo.blackboard.android.support.imageEdit.homework

import org.ixnozo.blackboard.android.features.message.homework.presenter.HomeworkResultViewModel

internal object HomeworkResultPresenterProvider : () -> HomeworkResultViewModel {
    override fun invoke(): HomeworkResultViewModel {
        return HomeworkResultViewModel()
    }
}
