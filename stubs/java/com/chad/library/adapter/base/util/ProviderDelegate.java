// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library) ProviderDelegate: the providers of a
// MultipleItemRvAdapter by view type (a(provider) = registerProvider, a() = getItemProviders).
package com.chad.library.adapter.base.util;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.chad.library.adapter.base.b.AdapterBinding;
import com.chad.library.adapter.base.d.a_2;

public class ProviderDelegate {
    private final SparseArray<a_2> providers = new SparseArray<>();
    private final SparseIntArray layouts = new SparseIntArray();

    public void registerProvider(a_2 provider) {
        if (provider == null) {
            throw new IllegalArgumentException("ItemProvider can not be null");
        }
        com.chad.library.adapter.base.b.a_2 tag = provider.getClass().getAnnotation(com.chad.library.adapter.base.b.a_2.class);
        AdapterBinding binding = provider.getClass().getAnnotation(AdapterBinding.class);
        if (tag == null && binding == null) {
            return;  // no view type: a base class such as NoticeItem binds no rows of its own
        }
        int viewType = tag != null ? tag.a() : binding.layoutId();
        providers.put(viewType, provider);
        layouts.put(viewType, tag != null ? tag.b() : binding.viewId());
    }

    public void a(a_2 provider) {
        registerProvider(provider);
    }

    public SparseArray<a_2> getItemProviders() {
        return providers;
    }

    public SparseArray<a_2> a() {
        return providers;
    }

    public int getLayout(int viewType) {
        return layouts.get(viewType);
    }
}
