// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library): BaseItemProvider under its obfuscated name.
// One row kind of a MultipleItemRvAdapter; its view type and layout come from its b.a_2 or b.AdapterBinding
// annotation; fields a/mContext = the context, mData = the adapter's list. The app overrides the binding and click
// methods under both names (convert/a, onClick/b, onLongClick/c) and calls super under either, so each pair is one
// method: the adapter calls the name the provider's most derived class declares, and the two defaults lead to each
// other once. The chat providers also read the context as `context` and the list as `b_3`, and override
// onLongClickItem (their long-click hook, called when declared) and convertPayloads (a partial rebind).
package com.chad.library.adapter.base.d;

import android.content.Context;

import com.chad.library.adapter.base.BaseViewHolder;

import java.lang.reflect.Method;
import java.util.List;

public abstract class a_2<T, V extends BaseViewHolder> {
    public Context mContext;
    public Context a;
    public Context context;
    public List<T> mData;
    public List<T> b_3;
    private boolean inDefault;

    public void convert(V helper, T data, int position) {
        if (!inDefault) {
            inDefault = true;
            try {
                a(helper, data, position);
            } finally {
                inDefault = false;
            }
        }
    }

    public void a(V helper, T data, int position) {
        if (!inDefault) {
            inDefault = true;
            try {
                convert(helper, data, position);
            } finally {
                inDefault = false;
            }
        }
    }

    public void onClick(V helper, T data, int position) {
        if (!inDefault) {
            inDefault = true;
            try {
                b(helper, data, position);
            } finally {
                inDefault = false;
            }
        }
    }

    public void b(V helper, T data, int position) {
        if (!inDefault) {
            inDefault = true;
            try {
                onClick(helper, data, position);
            } finally {
                inDefault = false;
            }
        }
    }

    public boolean onLongClick(V helper, T data, int position) {
        if (inDefault) {
            return false;
        }
        inDefault = true;
        try {
            return c(helper, data, position);
        } finally {
            inDefault = false;
        }
    }

    public boolean c(V helper, T data, int position) {
        if (inDefault) {
            return false;
        }
        inDefault = true;
        try {
            return onLongClick(helper, data, position);
        } finally {
            inDefault = false;
        }
    }

    public boolean onLongClickItem(V helper, T data, int position) {
        return false;
    }

    public void convertPayloads(V helper, T data, int position) {
    }

    /** Whether the most derived declaration of the pair is the real name (else the obfuscated one). */
    private boolean declaresReal(String real, String obf) {
        for (Class<?> c = getClass(); c != null && c != a_2.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getParameterTypes().length == 3 && !m.isBridge() && !m.isSynthetic()) {
                    if (m.getName().equals(real)) {
                        return true;
                    }
                    if (m.getName().equals(obf)) {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    public final void bind(V helper, T data, int position) {
        if (declaresReal("convert", "a")) {
            convert(helper, data, position);
        } else {
            a(helper, data, position);
        }
    }

    public final void click(V helper, T data, int position) {
        if (declaresReal("onClick", "b")) {
            onClick(helper, data, position);
        } else {
            b(helper, data, position);
        }
    }

    public final boolean longClick(V helper, T data, int position) {
        if (declaresReal("onLongClickItem", "onLongClickItem")) {
            return onLongClickItem(helper, data, position);
        }
        return declaresReal("onLongClick", "c") ? onLongClick(helper, data, position) : c(helper, data, position);
    }
}
