// Stand-in for BaseRecyclerViewAdapterHelper 2.x (com.chad.library) MultipleItemRvAdapter: each row is bound by the
// provider registered for its view type. Subclasses register providers in registerItemProvider() and call
// finishInitialize() (v()) from their constructor.
package com.chad.library.adapter.base;

import android.util.SparseArray;
import android.view.ViewGroup;

import com.chad.library.adapter.base.d.a_2;
import com.chad.library.adapter.base.util.ProviderDelegate;

import java.util.List;

public abstract class MultipleItemRvAdapter<T, V extends BaseViewHolder> extends BaseQuickAdapter<T, V> {
    protected ProviderDelegate mProviderDelegate;
    protected ProviderDelegate f;
    private SparseArray<a_2> providers;

    public MultipleItemRvAdapter(List<T> data) {
        super(data);
    }

    public void finishInitialize() {
        mProviderDelegate = new ProviderDelegate();
        f = mProviderDelegate;
        registerItemProvider();
        providers = mProviderDelegate.getItemProviders();
        for (int i = 0; i < providers.size(); i++) {
            providers.valueAt(i).mData = mData;
            providers.valueAt(i).b_3 = mData;
        }
    }

    public void v() {
        finishInitialize();
    }

    protected abstract int getViewType(T t);

    public abstract void registerItemProvider();

    @Override
    protected int getDefItemViewType(int position) {
        T item = mData.get(position);
        return item != null ? getViewType(item) : -255;
    }

    @Override
    public V a(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mProviderDelegate.getLayout(viewType));
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void convert(V helper, T item) {
        a_2<T, V> provider = providers.get(helper.getItemViewType());
        provider.mContext = helper.itemView.getContext();
        provider.a = provider.mContext;
        provider.context = provider.mContext;
        int position = helper.getLayoutPosition() - getHeaderLayoutCount();
        provider.bind(helper, item, position);
        if (s() == null) {
            helper.itemView.setOnClickListener(v -> provider.click(helper, item, position));
        }
        if (r() == null) {
            helper.itemView.setOnLongClickListener(v -> provider.longClick(helper, item, position));
        }
    }
}
