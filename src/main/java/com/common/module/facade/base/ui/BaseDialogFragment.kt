/*
 * A DialogFragment base that shows itself by adding itself in its own fragment transaction, but
 * only when it is not already added, visible or being removed. Every dismiss path allows state
 * loss. findViewById results are kept in a lazily created map, which is emptied in onDestroyView.
 */
package com.common.module.facade.base.ui

import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.util.HashMap

open class BaseDialogFragment : DialogFragment() {

    private var viewCache: HashMap<Int, View?>? = null

    open fun showDialog(manager: FragmentManager) {
        show(manager, javaClass.name)
    }

    open fun showDialog(manager: FragmentManager, tag: String?) {
        show(manager, tag)
    }

    override fun show(manager: androidx.fragment.app.FragmentManager, tag: String?) {
        // A repeated show on an instance that is already added or showing is ignored, so the
        // fragment is never added twice.
        if (!isAdded && !isVisible && !isRemoving) {
            val ft = manager.beginTransaction()
            ft.add(this, tag)
            ft.commit()
        }
    }

    override fun dismiss() {
        // Allowing state loss avoids the IllegalStateException that a plain dismiss throws after
        // the host has saved its state.
        dismissAllowingStateLoss()
    }

    fun dismissDialog() = dismiss()

    /** Back (or a close button) closes the dialog. */
    open fun onBackPressed() {
        dismiss()
    }

    open fun findCachedView(resId: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        // With no view yet, this returns null and caches nothing. A null lookup result is stored,
        // but it still counts as a miss next time.
        return cache[resId] ?: view?.let { cachedView ->
            cachedView.findViewById<View>(resId).also { foundView ->
                cache[resId] = foundView
            }
        }
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed hierarchy, so keeping them would hand back
        // stale views after the view is recreated.
        clearViewCache()
    }
}
