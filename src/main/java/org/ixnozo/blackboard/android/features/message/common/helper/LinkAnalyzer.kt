/*
 * Extracts URLs from typed text, fetches link extras once per new URL on a dedicated looper
 * thread, and reports per-URL state snapshots to a LinkListener. updateText decides from the
 * latest edit whether to scan again; analyzeAsync then runs findUrls and starts fetches through
 * resolveLink. Each fetch result calls notifyListener, which either rebuilds the snapshot or scans
 * lastText again if the text has moved on. The resolved, failed and pending collections are shared
 * between threads and only touched under lock, and close() disposes every subscription and stops
 * the looper thread.
 */
package org.ixnozo.blackboard.android.features.message.common.helper

import android.socket.LooperThread
import com.common.module.rx.DisposableManager
import com.ixravel.logic.model.Extras
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.ixnozo.blackboard.android.utils.LinkUtils
import org.ixnozo.blackboard.android.utils.RxSchedulers
import java.io.Closeable
import java.util.ArrayList
import java.util.HashMap
import java.util.TreeSet
import java.util.regex.Pattern

/**
* link 提取
*/
class LinkAnalyzer(val listener: LinkListener?) : Closeable {

    /**
     * Created lazily by analyzeAsync or resolveLink and quit in close().
     */
    private var linkQueue: LooperThread? = null

    /**
     * Newest text passed to updateText; fetch callbacks compare against it to detect that their
     * result belongs to older text.
     */
    private var lastText = ""

    /**
     * Guards the four URL collections below; both observeLinks and the fetch callbacks take it
     * before reading or writing them.
     */
    private val lock = Any()

    private val resolvedLinks = HashMap<String, Extras.ExtrasLink>()

    private val failedLinks = HashMap<String, Throwable>()

    private val pendingUrls = TreeSet<String>()

    private val ignoredUrls = TreeSet<String>()

    /**
     * Disposes every subscription registered under this analyzer, then drops queued looper work
     * and quits the thread.
     */
    override fun close() {
        DisposableManager.getInstance().dispose(this)
        linkQueue?.clearPending()
        linkQueue?.quit()
    }

    /**
    * text --> 保存的内容
     * add --> 修改的内容
     * remove --> 现在输入的内容
    */
    fun updateText(text: String, add: String, remove: String, sep: SeparatorProvider? = null) {
        // Falls back to the shared space/newline separators when none are passed, so s is never
        // null and the let block always runs.
        val s = sep ?: defaultSeparators

        var analysis = false

        s?.let {
            // check separator
            for (sepa in it.getSeparators()) {
                if (add == sepa) {
                    analysis = true
                    break
                }
                val last = if (add.isNotEmpty()) add.substring(add.length - 1) else ""
                if (last == sepa) {
                    analysis = true
                    break
                }
            }

            // analyze link URL
            val t = remove.toLowerCase()
            if (analysis || t.contains("http") || t.contains("https") || t.contains("www")) {
                analysis = true
            }

            if (analysis) {
                analyzeAsync(text)
            }

            // Stored even when no analysis runs, so notifyListener always compares against the
            // newest text.
            lastText = text
        }
    }

    fun analyze(content: CharSequence) {
        analyzeAsync(content)
    }

    /**
     * The snapshot from observeLinks goes to the listener, and the subscription is registered with
     * DisposableManager under this analyzer so close() can dispose it.
     */
    private fun analyzeAsync(str: CharSequence) {
        if (linkQueue == null) {
            linkQueue = LooperThread("analysis-link-queue")
        }

        observeLinks(str).compose(RxSchedulers.backgroundToMain<List<LinkContainer>>())
                .subscribe({
                    listener?.onLinksUpdated(it)
                })
                .let {
                    DisposableManager.getInstance().add(this, it)
                }
    }

    /**
     * Emits exactly one snapshot and then completes; URLs already resolved, failed or pending are
     * not fetched again, so each URL is fetched at most once per analyzer.
     */
    private fun observeLinks(str: CharSequence): Observable<List<LinkContainer>> {
        return Observable.create<List<LinkContainer>> { emitter ->
            val urls: List<String> = findUrls(str)
            // Fetch callbacks also need the lock, so they cannot update the maps between starting
            // fetches and building the snapshot. As a result, URLs started here always appear as
            // STATE_PENDING.
            val containers = synchronized(lock) {
                for (url in urls) {
                    if (!resolvedLinks.containsKey(url) && !pendingUrls.contains(url)
                            && !failedLinks.containsKey(url)) {
                        resolveLink(url, str, urls)
                    }
                }
                buildContainers(urls)
            }
            emitter.onNext(containers)
            emitter.onComplete()
        }

    }

    /**
     * Must be called while holding lock; output follows the order of urls and skips ignored ones.
     * A resolved entry wins over a failed one, and a URL found in neither map is pending.
     */
    private fun buildContainers(urls: List<String>): List<LinkContainer> {
        val containers = ArrayList<LinkContainer>()
        if (urls.isNotEmpty()) {
            for (url in urls) {
                if (ignoredUrls.contains(url)) {
                    continue
                }
                val container = LinkContainer(url, 0)
                var state: Int
                when {
                    resolvedLinks.containsKey(url) -> {
                        state = LinkContainer.STATE_RESOLVED
                        container.link = resolvedLinks[url]
                    }
                    failedLinks.containsKey(url) -> {
                        state = LinkContainer.STATE_FAILED
                        container.throwable = failedLinks[url]
                    }
                    else -> {
                        state = LinkContainer.STATE_PENDING
                    }
                }
                container.state = state
                containers.add(container)
            }
        }
        return containers
    }

    /**
     * Extracts the distinct URLs (http/ftp/https/file links or "www." addresses) from the content.
     */
    private fun findUrls(str: CharSequence): List<String> {
        val urls = ArrayList<String>()

        if (str.contains("http://") || str.contains("https://") || str.contains("www.")) {
            val matcher = Pattern.compile("(((http|ftp|https|file)://)|((?<!((http|ftp|https|file)://))www\\."
                + "))\\S+?\\.\\S+(?=(\\[|[\\u4e00-\\u9fa5]|&nbsp;|\\s|　|<br />|\$|[<>]))", Pattern.CASE_INSENSITIVE).matcher(str)
            var i = 0
            // Each find() resumes after the previous match, so every match is visited once, and
            // the contains check keeps each URL once, in first-seen order.
            while (i < str.length) {
                if (matcher.find()) {
                    val group = matcher.group()
                    if (!urls.contains(group)) {
                        urls.add(group)
                    }
                    i = matcher.start() + group.length
                }
                i++
            }
        }
        return urls
    }

    /**
     * Marks the URL pending first so overlapping scans skip it, then fetches on the looper thread
     * and handles the result on the main thread. Success or failure moves the key from pendingUrls
     * into resolvedLinks or failedLinks, so a failed URL is not fetched again by observeLinks.
     */
    fun resolveLink(key: String, content: CharSequence = "", list: List<String>? = null) {
        synchronized(lock) {
            pendingUrls.add(key)
        }

        if (linkQueue == null) {
            linkQueue = LooperThread("analysis-link-queue")
        }

        linkQueue?.let {
            LinkUtils.fetchLinkExtras(key)
                    .subscribeOn(AndroidSchedulers.from(it.looper))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        synchronized(lock) {
                            pendingUrls.remove(key)
                            resolvedLinks.put(key, it)
                        }
                        notifyListener(content, list)
                    }, { throwable ->
                        synchronized(lock) {
                            pendingUrls.remove(key)
                            failedLinks.put(key, throwable)
                        }
                        notifyListener(content, list)
                    })
                    .let {
                        DisposableManager.getInstance().add(this, it)
                    }
        }
    }

    /**
     * If the text changed after the fetch began, the whole latest text is scanned again so the
     * listener gets a snapshot that matches it. Otherwise only the original URL list is rebuilt,
     * and with no list nothing is sent.
     */
    private fun notifyListener(str: CharSequence?, list: List<String>?) {
        if (str != lastText) {
            analyzeAsync(lastText)
        } else if (list != null) {
            val containers = synchronized(lock) { buildContainers(list) }
            listener?.onLinksUpdated(containers)
        }
    }

    interface SeparatorProvider {
        fun getSeparators(): Array<String>
    }

    interface LinkListener {
        fun onLinksUpdated(links: List<LinkContainer>)
    }

    /**
     * state holds one of the STATE_ constants; buildContainers sets link only on resolved entries
     * and throwable only on failed ones.
     */
    data class LinkContainer(
            val url: String,
            var state: Int,
            var link: Extras.ExtrasLink? = null,
            var throwable: Throwable? = null
    ) {

        companion object {
            const val STATE_PENDING = 4
            const val STATE_RESOLVED = 1
            const val STATE_FAILED = 2
        }
    }

    class DefaultSeparators : SeparatorProvider {

        override fun getSeparators(): Array<String> {
            return arrayOf(" ", "\n")
        }

    }

    companion object {

        private val defaultSeparators = DefaultSeparators()
    }
}
