package org.ixnozo.blackboard.android.support

import android.util.SparseArray

/**
 * 一个参数的静态缓存
 */
object ParamStore {
    /**
     * Each entry holds a copied array of the values passed to put.
     */
    private val store: SparseArray<Array<Any?>> = SparseArray<Array<Any?>>(2)

    @JvmField
    val MIN_KEY = 0
    @JvmField
    var MAX_KEY = 10000

    /**
     * Slot keys are taken in declaration order, so KEY_SLOT_0..KEY_SLOT_10 are 0..10. Reordering
     * the declarations would change their values.
     */
    private var nextKey = MIN_KEY
    /**
     * keyBase is read once at init, so later changes to MAX_KEY do not move the reverse slots.
     */
    private var keyBase = MAX_KEY

    @JvmField
    val KEY_SLOT_0 = nextKey++
    @JvmField
    val KEY_SLOT_1 = nextKey++
    @JvmField
    val KEY_SLOT_2 = nextKey++
    @JvmField
    val KEY_SLOT_3 = nextKey++
    @JvmField
    val KEY_SLOT_4 = nextKey++
    @JvmField
    val KEY_SLOT_5 = nextKey++
    @JvmField
    val KEY_SLOT_6 = nextKey++
    @JvmField
    val KEY_SLOT_7 = nextKey++
    @JvmField
    val KEY_SLOT_8 = nextKey++
    @JvmField
    val KEY_SLOT_9 = nextKey++
    @JvmField
    val KEY_SLOT_10 = nextKey++
    @JvmField
    val REVERSE_SLOT_2 = keyBase - KEY_SLOT_2
    @JvmField
    val REVERSE_SLOT_5 = keyBase - KEY_SLOT_5
    @JvmField
    val REVERSE_SLOT_1 = keyBase - KEY_SLOT_1
    @JvmField
    val REVERSE_SLOT_3 = keyBase - KEY_SLOT_3
    @JvmField
    val REVERSE_SLOT_6 = keyBase - KEY_SLOT_6
    @JvmField
    val REVERSE_SLOT_6_SECOND = keyBase - KEY_SLOT_6

    /** A text handed to the contact picker (MsgContactActivity reads it as payload[0]). */
    @JvmField
    val KEY_SLOT_TEXT = KEY_SLOT_2
    /**
     * Member map, selected ids and classrooms handed to the contact picker, which preselects
     * them only under this key; every screen that opens the picker with members puts them here.
     */
    @JvmField
    val KEY_SLOT_MEMBERS = KEY_SLOT_3
    @JvmField
    val KEY_SELECT_RECEIVERS = KEY_SLOT_MEMBERS
    @JvmField
    val KEY_CONTACT_DATA = KEY_SLOT_MEMBERS
    @JvmField
    val SHARE_KEY = KEY_SLOT_MEMBERS
    @JvmField
    val SHARE_CONTACT_KEY = KEY_SLOT_MEMBERS
    @JvmField
    val KEY_GROWTH_CONTACT = KEY_SLOT_5
    @JvmField
    val KEY_MOVE_FILES = KEY_SLOT_1
    /** The picker answers under KEY_TEMP - the key it was opened with (the REVERSE_SLOT_* keys). */
    @JvmField
    val KEY_TEMP = keyBase

    @Synchronized
    fun put(key: Int, vararg objects: Any) {
        val values = arrayOfNulls<Any>(objects.size)
        for (i in values.indices) {
            values[i] = objects[i]
        }
        store.put(key, values)
    }

    @Synchronized
    operator fun get(key: Int): Array<Any?>? {
        return store[key]
    }

    @Synchronized
    fun remove(key: Int) {
        store.remove(key)
    }

    /**
     * Rejects keys outside MIN_KEY..MAX_KEY.
     */
    @JvmStatic
    fun checkKey(key: Int): Int {
        // The bounds are inclusive, so 0 and MAX_KEY are accepted.
        if (key < MIN_KEY || key > MAX_KEY) {
            throw IllegalArgumentException("key is wrong")
        }
        return key
    }

    /**
     * The same static cache, as the component screens name it.
     */
    object ComponentDataStore {
        fun put(key: Int, vararg objects: Any) = ParamStore.put(key, *objects)

        operator fun get(key: Int): Array<Any?>? = ParamStore[key]
    }
}
