/*
 * Base fragment whose onCreate fetches the shared ProfileViewModel, lets the subclass build its
 * views, then routes network state changes to onNetworkStateChanged. shareModel is assigned before
 * initViews runs, so subclasses can use it there.
 */
package org.ixnozo.blackboard.android.mvvm

import android.os.Bundle
import androidx.lifecycle.Observer
import com.ixravel.core.socket.NetworkState
import org.ixnozo.blackboard.android.features.main.fragment.BaseMainFragment
import org.ixnozo.blackboard.android.features.user.model.ProfileViewModel

abstract class BaseMvvmFragment : BaseMainFragment() {

    protected lateinit var shareModel: ProfileViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init view model
        shareModel = (requireContext().applicationContext as IAppModelProvider) //注意这里强转，不是base实现的导致错误
            .createViewModel(this).get(ProfileViewModel::class.java)
        initViews()
        NetworkStateLifecycle.instance.stateData.observe(this, Observer { connected ->
            onNetworkStateChanged(connected)
        })
        // Registering the singleton on this fragment's lifecycle lets it count this fragment as
        // started or stopped.
        lifecycle.addObserver(NetworkStateLifecycle.instance)
        setExitToDesktop(false)
    }


    protected abstract fun initViews()


    // Subclasses override this to react to network state changes
    protected open fun onNetworkStateChanged(connected: NetworkState) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
