package org.ixnozo.blackboard.android.ui.activity.slip;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.service.ContactService;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.protocol.model.UserView;

import welvevio.android.asynctask.AsyncJob;
import welvevio.android.injection.Injections;

/** The slip tab: the people one can write a private slip to; a tap opens the conversation. */
public class SlipContactPersonActivity extends BaseActivity {
    final List<UserView> contacts = new ArrayList<UserView>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void initContent() {
        setContentView(R.layout.slip_contact_person_activity);
        ListView list = (ListView) findViewById(R.id.list_view);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SlipContactPersonActivity.this, SlipActivity.class);
                intent.putExtra("receiver", contacts.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void refreshData() {
        executeTask(new AsyncJob.Adapter<List<UserView>>() {
            @Override
            public List<UserView> runInBackground() {
                return Injections.getBean(ContactService.class).getSlipContacts();
            }

            @Override
            public void onComplete(List<UserView> loaded) {
                contacts.clear();
                contacts.addAll(loaded);
                adapter.clear();
                for (UserView contact : loaded) {
                    adapter.add(contact.getDisplayName());
                }
            }
        });
    }

    @Override
    protected boolean isTabPage() {
        return true;
    }
}
