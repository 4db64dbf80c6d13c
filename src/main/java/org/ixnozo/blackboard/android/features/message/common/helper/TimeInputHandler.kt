/*
 * Watches an EditText and, once the trimmed text has stayed unchanged for four seconds, parses it
 * into a TimeMode on an io thread. Any enabled result is handed to the listener on the main
 * thread. Each edit cancels the pending timer and any parse in flight through the shared
 * CompositeDisposable. The muted flag stops all parsing after a successful parse or a call to
 * setConfirmed(true), until setConfirmed(false) clears it.
 */
package org.ixnozo.blackboard.android.features.message.common.helper

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import com.ixravel.util.timemode.TimeMode
import com.ixravel.util.timemode.TimeModeFactory
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class TimeInputHandler(val listener: ResultListener2?) : SessionHolder {

    /**
     * Set to true by an enabled parse result or by setConfirmed; while it is true,
     * afterTextChanged ignores edits.
     */
    var muted = false

    /** A time saved in the picker stops the parsing of typed text, as a parsed time does. */
    override fun setConfirmed(confirmed: Boolean) {
        muted = confirmed
    }

    private val disposables = CompositeDisposable()

    fun attachTo(editText: EditText) {
        val watcher = TextChangeWatcher()
        editText.addTextChangedListener(watcher)
        // Removing before adding keeps the watcher registered only once when the attach callback
        // fires while it is still registered, as on the first attach after attachTo.
        editText.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                editText.removeTextChangedListener(watcher)
                editText.addTextChangedListener(watcher)
            }

            override fun onViewDetachedFromWindow(v: View) {
                // Detaching cancels the pending timer and any running parse, so no result arrives
                // for a view that has left the window.
                disposables.clear()
                editText.removeTextChangedListener(watcher)
            }
        })
    }

    inner class TextChangeWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {

        }

        override fun onTextChanged(s: CharSequence?, i: Int, i1: Int, i2: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            if (!muted) {
                val str = s.toString().trim()
                scheduleParse(str)
            }
        }
    }

    // parses the input once it has stayed unchanged for 4 seconds
    private fun scheduleParse(s: String) {
        // Clearing first makes this a debounce: typing "10" at 0 s and "10am" at 3 s parses only
        // "10am", at 7 s.
        disposables.clear()
        Observable.timer(4, TimeUnit.SECONDS).subscribe(object : Observer<Long> {

            lateinit var disposable: Disposable

            override fun onSubscribe(d: Disposable) {
                this.disposable = d
                disposables.add(this.disposable)
            }

            override fun onNext(aLong: Long) {
                onTick(aLong)
            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
                // Removes its own disposable when the timer finishes, so finished timers do not
                // pile up in the composite.
                disposables.remove(disposable)
            }

            fun onTick(l: Long) {
                parseTimeModeAsync(s)
            }
        })
    }

    private fun parseTimeModeAsync(s: String) {
        Observable.create(TimeModeParser(s))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<TimeMode> {

                    override fun onSubscribe(d: Disposable) {
                        disposables.add(d)

                    }

                    override fun onNext(timeMode: TimeMode) {
                        // Disabled results are dropped silently. An enabled one mutes parsing
                        // before notifying, so later edits are ignored until setConfirmed(false).
                        if (timeMode.isEnabled) {
                            muted = true
                            listener?.onResult(timeMode)
                        }
                    }

                    override fun onError(e: Throwable) {

                    }

                    override fun onComplete() {

                    }

                })
    }

    private class TimeModeParser constructor(private val text: String) : ObservableOnSubscribe<TimeMode> {

        override fun subscribe(emitter: ObservableEmitter<TimeMode>) {
            // A non-null parse result is emitted; a null result completes the stream with no item,
            // so onNext never receives null.
            TimeModeFactory(90).parse(text)?.run {
                emitter.onNext(this)
            } ?: let {
                emitter.onComplete()
            }
        }

    }
}
