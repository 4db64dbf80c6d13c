package org.ixnozo.blackboard.android.mvvm

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * LiveData that does not replay: an observer gets a value held before it started observing only
 * while no observer has had that value yet (a value set before the screen observes still reaches
 * it), and then the values set after (a one-off result is not delivered again to a new screen).
 */
class NonStickyLiveData<T> : MutableLiveData<T>() {

    private var version = 0
    private var deliveredVersion = 0
    private val wrappers = HashMap<Observer<in T>, Observer<T>>()

    override fun setValue(value: T?) {
        version++
        super.setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val startVersion = deliveredVersion
        val wrapper = Observer<T> {
            if (version > startVersion) {
                deliveredVersion = version
                observer.onChanged(it)
            }
        }
        wrappers[observer] = wrapper
        super.observe(owner, wrapper)
    }

    override fun removeObserver(observer: Observer<in T>) {
        val wrapper = wrappers.remove(observer)
        if (wrapper != null) super.removeObserver(wrapper) else {
            wrappers.values.removeAll { it === observer }
            super.removeObserver(observer)
        }
    }
}
