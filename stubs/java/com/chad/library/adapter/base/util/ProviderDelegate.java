// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library) ProviderDelegate: the providers of a
// MultipleItemRvAdapter by view type.
package com.chad.library.adapter.base.util;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.chad.library.adapter.base.annotation.ItemProviderTag;
import com.chad.library.adapter.base.provider.BaseItemProvider;

public class ProviderDelegate {
    private final SparseArray<BaseItemProvider> providers = new SparseArray<>();
    private final SparseIntArray layouts = new SparseIntArray();

    public void registerProvider(BaseItemProvider provider) {
        if (provider == null) {
            throw new IllegalArgumentException("ItemProvider can not be null");
        }
        ItemProviderTag tag = provider.getClass().getAnnotation(ItemProviderTag.class);
        if (tag == null) {
            return;  // no view type: a base class such as NoticeItem binds no rows of its own
        }
        int viewType = tag.viewType();
        providers.put(viewType, provider);
        layouts.put(viewType, tag.layout());
    }

    public SparseArray<BaseItemProvider> getItemProviders() {
        return providers;
    }

    public int getLayout(int viewType) {
        return layouts.get(viewType);
    }
}
