/*
 * Shows school search results as rows of name and address, read straight from the list passed to
 * the constructor. The list is never replaced or changed here, so the caller owns it and must call
 * notifyDataSetChanged after changing it.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravel.logic.http.response.map.SchoolInfoResponse;

import java.util.List;

import org.ixnozo.blackboard.android.R;

public class SchoolPoiAdapter extends BaseAdapter {

    private Context context;

    /**
     * Must not be null, since getCount calls size() on it directly.
     */
    private List<SchoolInfoResponse> schools;

    public SchoolPoiAdapter(Context context, List<SchoolInfoResponse> schools) {
        this.context = context;
        this.schools = schools;
    }

    @Override
    public int getCount() {
        return schools.size();
    }

    @Override
    public Object getItem(int i) {
        return schools.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        SchoolViewHolder viewHolder;
        SchoolInfoResponse info = schools.get(i);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_poi, null);
            viewHolder = new SchoolViewHolder();
            viewHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.addressView = (TextView) view.findViewById(R.id.tv_address);
            viewHolder.backgroundView = (LinearLayout) view.findViewById(R.id.background);
            // The holder is stored with a resource id as the tag key and read back with the same
            // key on reuse.
            view.setTag(R.layout.activity_main, viewHolder);
        } else {
            viewHolder = (SchoolViewHolder) view.getTag(R.layout.activity_main);
        }

        viewHolder.nameView.setText(info.getSchoolName());
        viewHolder.addressView.setText(info.getSchoolAddress());

        return view;
    }

    public class SchoolViewHolder {
        TextView nameView;
        TextView addressView;
        /**
         * Looked up when the row is inflated but never changed by getView.
         */
        LinearLayout backgroundView;
    }
}
