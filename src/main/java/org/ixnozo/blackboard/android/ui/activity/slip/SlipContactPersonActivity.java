/*
 * Shows the user's contacts as a plain text list, loaded in a background job when the content is
 * set up. The adapter holds only display names, while a parallel list holds the contact objects in
 * the same order. A tap looks up the contact at the tapped position and passes it to the slip
 * conversation. Both lists must therefore keep identical order, or a tap would open the wrong
 * person.
 */
package org.ixnozo.blackboard.android.ui.activity.slip;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.service.ContactService;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.protocol.model.UserView;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/**
 * The paper-slip tab: the user's contacts; tapping one opens the paper slips with that person.
 */
public class SlipContactPersonActivity extends BaseActivity {

    /**
     * Holds the contacts in display order, so index i matches adapter row i.
     */
    private final List<UserView> contacts = new ArrayList<UserView>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void initContent() {
        setContentView(R.layout.slip_contact_person_activity);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) findViewById(R.id.lv_contacts);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole contact is passed under "receiver". Until the load completes the
                // adapter is empty, so no tap can reach this lookup.
                startActivity(new Intent(SlipContactPersonActivity.this, SlipActivity.class)
                        .putExtra("receiver", contacts.get(position)));
            }
        });
        executeTask(new AsyncJob.Adapter<List<UserView>>() {
            @Override
            public List<UserView> runInBackground() {
                return Injections.getBean(ContactService.class).getContacts();
            }

            @Override
            public void onComplete(List<UserView> result) {
                // Both lists are cleared and refilled together in the same order, so a reload
                // cannot leave stale names or shift positions.
                contacts.clear();
                contacts.addAll(result);
                adapter.clear();
                for (UserView contact : result) {
                    adapter.add(contact.getDisplayName());
                }
            }

            @Override
            public void exceptionCaught(Throwable error) {
                // On failure the list keeps what it showed before, which is empty on the first
                // load.
                Toast.makeText(SlipContactPersonActivity.this, R.string.old_contacts_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
