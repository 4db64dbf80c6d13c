/*
 * Lists contacts with their name, their number and a check box whose look shows whether the
 * contact is selected. Selection is not stored in the contacts. A row is drawn as selected when
 * its number appears in selectedNumbers, which starts empty and is replaced, along with the
 * contacts, only through updateData.
 */
package org.ixnozo.blackboard.android.features.classroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.module.skin.SkinResources;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.Contacts;

public class ContactSelectAdapter extends BaseAdapter {

    public ContactSelectAdapter(Context context, List<Contacts> contacts) {
        this.context = context;
        this.contacts = contacts;
        this.selectedNumbers = new ArrayList<>();
    }

    private List<Contacts> contacts;
    private Context context;
    /**
     * Matched by phone-number string with contains, so two contacts that share a number are both
     * drawn as selected.
     */
    private List<String> selectedNumbers;

    /**
     * Both lists are taken as given, so neither may be null; getCount and getView read them
     * without checks.
     */
    public void updateData(List<Contacts> contacts, List<String> selectedNumber) {
        this.contacts = contacts;
        this.selectedNumbers = selectedNumber;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder viewHolder = null;
        final Contacts contacts = this.contacts.get(position);
        if (convertView == null) {
            viewHolder = new ContactViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.contact_list_item, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.numberView = (TextView) convertView.findViewById(R.id.tvNumber);
            viewHolder.checkBox = (ImageView) convertView.findViewById(R.id.iv_check);
            // The holder is stored as the view's plain tag here, not under a keyed tag as in the
            // other adapters in this package.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactViewHolder) convertView.getTag();
        }
        viewHolder.nameView.setText(this.contacts.get(position).getName());
        viewHolder.numberView.setText(this.contacts.get(position).getNumber());
        // The drawable is chosen on every bind, so a recycled row switches to the right state for
        // its new contact.
        viewHolder.checkBox.setBackground(selectedNumbers.contains(contacts.getNumber())
                ? SkinResources.getInstance().getDrawable2(R.drawable.icon_24px_checkbox_select)
                : SkinResources.getInstance().getDrawable2(R.drawable.icon_24px_checkbox));
        return convertView;
    }

    class ContactViewHolder {
        private TextView nameView;
        private TextView numberView;
        private ImageView checkBox;
    }

}
