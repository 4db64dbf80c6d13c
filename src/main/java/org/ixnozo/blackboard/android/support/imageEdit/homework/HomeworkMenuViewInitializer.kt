/*
 * Builds a HomeworkMenuView for the graffiti activity and wires its two callbacks to the
 * activity's pager and its results list. Removing a result updates the pager, the selection and
 * the list. A status change refreshes the review tag for the shown result, then fetches the result
 * again and replaces the list entry by id.
 */
package org.ixnozo.blackboard.android.support.imageEdit.homework

import android.text.TextUtils
import com.ixravel.core.observable.ValueListener
import com.ixravel.logic.facade.HomeworkRepository
import com.ixravel.logic.model.HomeworkResult

internal class HomeworkMenuViewInitializer(private val activity: HomeworkImageGraffitiActivity)
    : () -> HomeworkMenuView {

    override fun invoke(): HomeworkMenuView {
        return HomeworkMenuView(activity).apply {
            // Removes the result from the pager first, so that the selection passed to
            // onSelectionChanged is the person who is current after the removal. Only the first
            // list entry with a matching id is deleted.
            removeListener = {
                activity.getPagerFragment()
                        ?.removeHomeworkResult(it)
                val fragment = activity.getPagerFragment()
                val fragment2 = fragment?.currentPeople()
                activity.onSelectionChanged(fragment2)

                val find = activity.results.firstOrNull { that -> that.id == it.id }
                if (find != null)
                    activity.results.remove(find)
            }
            reViewTagStatusListener = {
                if (TextUtils.equals(it.id, (activity.getPagerFragment()?.currentPeople() as? HomeworkResult)?.id)) {
                    activity.getReviewTagView().setup(it)
                }

                activity.results.firstOrNull { that -> that.id == it.id }
                        ?.let { review ->
                            activity.addLifecycleCallback(HomeworkRepository.getInstance()
                                    .fetchUserHomeworkResultDefault(activity.homeworkIdValue(), review.sender)
                                    .subscribe(object : ValueListener.ValueListenerBase<HomeworkResult>() {
                                        override fun onValue(value: HomeworkResult) {
                                            // Looks the index up again when the value arrives,
                                            // because the list may have changed during the fetch.
                                            // If the entry is gone, the index is -1 and the value
                                            // is dropped.
                                            val current = activity.results.indexOfFirst { that -> that.id == review.id }
                                            if (current >= 0)
                                                activity.results[current] = value
                                        }
                                    }))
                        }

            }
        }
    }

}
