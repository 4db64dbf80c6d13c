/*
 * Hosts a pooled BridgeWebView inside the pull-to-refresh layout inflated from
 * refresh_webview_layout. A pull reloads the page, but only while the web view is scrolled to the
 * top and refresh has been enabled with setSupportRefresh. On detach, the web view goes back to
 * WebViewPool.
 */
package org.ixnozo.blackboard.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.github.lzyzsd.jsbridge.BridgeWebView
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.refresh_webview_layout.view.*
import org.ixnozo.blackboard.android.R
import org.ixnozo.blackboard.android.features.web.pool.WebViewPool

class RefreshWebView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    val webView: BridgeWebView?
    private var supportRefresh = false

    init {
        // Must run before setupView, which adds this web view to refreshLayout. If the pool
        // returns null, nothing is added and the refresh callbacks reach no page.
        webView = WebViewPool.obtain(context)
        setupView(context)
    }

    private fun setupView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.refresh_webview_layout, this, true)

        webView?.let {
            refreshLayout.addView(it)
        }

        setupRefreshListeners()
    }

    private fun setupRefreshListeners() {
        refreshLayout.setOnRefreshListener(OnRefreshListener {
            webView?.also { webView ->
                webView.reload()
            }
            // The refresh is finished straight after reload is requested, so the indicator does
            // not wait for the page to load.
            refreshLayout!!.finishRefresh()
        })

        refreshLayout.setScrollBoundaryDecider(object : ScrollBoundaryDecider {
            override fun canRefresh(content: View): Boolean {
                // A null web view or a false supportRefresh flag, which is the default, blocks the
                // pull. Load-more is always off.
                return (webView?.run { scrollY <= 0 }
                        ?: false) && supportRefresh
            }
            override fun canLoadMore(content: View): Boolean {
                return false
            }
        })
    }

    fun setSupportRefresh(supportRefresh: Boolean?) {
        // Null is treated as false.
        this.supportRefresh = supportRefresh ?: false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        webView?.also { webView ->
            WebViewPool.release(refreshLayout, webView)
        }
    }
}
