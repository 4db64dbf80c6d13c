/*
 * Wraps a subclass-supplied content view in a shared page layout that holds a LoadingLayout.
 * onCreateView inflates that layout and inserts the result of createContentView. onViewCreated
 * wires retry, sets a starting status and then mirrors pageHolder.stateLiveData onto the
 * LoadingLayout. Subclasses change what is shown by posting to pageHolder or by calling
 * setLoading.
 */
package org.ixnozo.blackboard.android.features.main.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import com.common.module.facade.base.ui.BaseFragment
import com.common.module.view.LoadingLayout
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.observer.LoadStateObserver

/**
 * 带页面加载显示的Fragment
 */
abstract class PageFragment<T> : BaseFragment() {

    /**
     * Its stateLiveData is observed against viewLifecycleOwner, so updates reach the LoadingLayout
     * only while the view exists.
     */
    val pageHolder = LoadStateObserver<T>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_page, container, false)
        val contentLayout = rootView.findViewById<View>(R.id.contentLayout) as FrameLayout
        //让子类加载视图
        val contentView = createContentView(inflater)
        // A null return is allowed and leaves contentLayout empty.
        if (contentView != null) {
            contentLayout.addView(contentView)
        }
        return rootView
    }

    abstract fun createContentView(inflater: LayoutInflater): View?

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //初始化加载页
        val loadView: LoadingLayout = requireView().findViewById(R.id.loadingLayout)
        loadView.setOnReloadListener(object : LoadingLayout.OnReloadListener {
            override fun onReload(view: View?) {
                onRetry()
            }
        })
        // Starts at status 4, the same value setLoading(true) applies, until pageHolder emits.
        setLoadingStatus(4)
        //监听LiveData
        pageHolder.stateLiveData.observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(t: Int?) {
                // Null emissions are dropped, so the previous status stays.
                if (t != null) setLoadingStatus(t)
            }
        })
    }

    /**
     * The base version only resets the status to 4 and starts no request of its own.
     */
    open fun onRetry() {
        setLoadingStatus(4)
    }

    private fun setLoadingStatus(status: Int) {
        // view is null before onCreateView and after onDestroyView, and the call then does
        // nothing.
        val loadView: LoadingLayout? = view?.findViewById(R.id.loadingLayout)
        loadView?.status = status
    }

    protected fun setLoading(loading: Boolean) {
        val loadView: LoadingLayout? = view?.findViewById(R.id.loadingLayout)
        // true maps to 4 and false maps to 0, the same values used elsewhere in this class.
        loadView?.status = if(loading) 4 else 0
    }
}
