/*
 * Lists the phone's contacts, grouped by the first letter of their sort key, so the user can pick
 * numbers to invite to a classroom. initContent reads the classroom from the extras through
 * initTitle, then queries the contacts provider into Contacts objects. It then wires the list, the
 * index bar and the submit area to listeners built with this activity. selectedNumbers starts
 * empty, contacts is handed to the adapter, and buildInviteContent formats the invitation text
 * from the classroom code.
 */
package org.ixnozo.blackboard.android.ui.activity.classes;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.Classroom;
import org.ixnozo.blackboard.android.model.Contacts;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.adapter.ContactListAdapter;
import org.ixnozo.blackboard.android.ui.view.ContactIndexBar;
import org.ixnozo.blackboard.android.ui.view.TitleView;

/**
 * 通讯录邀请好友
 */
public class InviteByContactsActivity extends BaseActivity{
	
	/**
	 * Taken from the "classroom" entry of the extras bundle; it stays null when the intent has no
	 * extras.
	 */
	private Classroom classroom;
	private TitleView titleView;		// 标题栏
	
	ListView contactList;
	TextView tipView;
	Button inviteButton;
	LinearLayout submitLayout;
	List<String> selectedNumbers;
	List<Contacts> contacts;
	ContactListAdapter contactAdapter;
	private ContactIndexBar indexBar;
	
	/**
	 * The loop below reads these columns by position: 0 is the display name, 1 the number, 2 the
	 * sort key. Reordering this array changes what each getString index returns.
	 */
	private String[] projection={Phone.DISPLAY_NAME,Phone.NUMBER,Phone.SORT_KEY_PRIMARY};
	
	/**
	 * 初始化标题
	 */
	private void initTitle(){
		
		Bundle bundle= getIntent().getExtras();
		if (null != bundle) {
			classroom = (Classroom) bundle.getSerializable("classroom");
		}
		titleView = (TitleView) findViewById(R.id.title_view);
		titleView.setMiddleText(getResources().getString(R.string.invite_by_contacts));
		titleView.setLeftBtnImage(R.drawable.bg_back_selector);
		titleView.setLeftLayoutOnClicker(new InviteBackListener2(this));
	}
	
	/**
	 * 拼接邀请内容 
	 */
	final String buildInviteContent(){
		// The string resource is used as a format pattern, and the class code fills its
		// placeholder through String.format.
		String inviteCode =classroom.getCode();
		String inviteMsg = String.format(context.getResources().getString(org.ixnozo.blackboard.android.R.string.invite_by_contacts_content), inviteCode);
		return inviteMsg;
	}
	
	@Override
	protected void initContent() {
		setContentView(R.layout.activity_invite_by_contacts);
		initTitle();
		// Rows come back ordered by sort key with localized collation, ascending, so contacts with
		// the same letter come out next to each other, which the header logic relies on.
		Cursor contactCursor = getContentResolver().query(Phone.CONTENT_URI, projection, 
				null, null, Phone.SORT_KEY_PRIMARY +" COLLATE LOCALIZED asc");
		contacts = new ArrayList<Contacts>();
		// Holds the group letter of the previous row. It starts as a space, and the code only
		// assigns 'A' to 'Z' or '#', so the first contact read always becomes a header.
		char initial = ' ';
		try{
		while(contactCursor.moveToNext()){
			Contacts contact = new Contacts();
			contact.setName(contactCursor.getString(0));
			String number = contactCursor.getString(1);
			// Spaces are stripped, so "138 0000 1111" becomes "13800001111", and a null number is
			// stored as an empty string.
			contact.setNumber(number == null ? "" : number.replace(" ", ""));
			
			String keyText = contactCursor.getString(2);
			// Uses the first character of the uppercased key, with '#' for a null or empty key.
			// Anything outside A to Z also ends up as '#': for example, "zhang" gives 'Z' and
			// "3abc" gives '#'.
			char sortKey = (keyText == null || keyText.length() == 0) ? '#' : keyText.toUpperCase().charAt(0);
			if(sortKey>='A'&&sortKey<='Z'){
				contact.setSortKey(sortKey);
			}else{
				contact.setSortKey('#');
			}
			// the first contact of each letter group carries the group header
			if(initial != contact.getSortKey()){
				initial = contact.getSortKey();
				contact.setHead(true);
			}
			contacts.add(contact);
		}
		}finally{
		// The cursor is closed once the rows have been read, even if reading fails.
		contactCursor.close();
		}
		inviteButton = (Button) findViewById(R.id.bt_send_invitation);
		submitLayout = (LinearLayout) findViewById(R.id.ll_submit);
		tipView = (TextView) findViewById(R.id.tvShow);
		contactList = findContactList();
		TextView emptyView = (TextView) findViewById(R.id.tv_emptyContact);
		contactList.setEmptyView(emptyView);
		selectedNumbers = new ArrayList<String>();
		contactAdapter = new ContactListAdapter(context, contacts);
		contactList.setAdapter(contactAdapter);
		contactList.setOnItemClickListener(new ContactItemClickListener(this));
		indexBar = (ContactIndexBar) findViewById(R.id.ib);
		indexBar.setOnIndexSelectedListener(new ContactIndexSelectedListener(this));
		// Sending is triggered by clicks on the whole submit layout, not by a listener on
		// inviteButton.
		submitLayout.setOnClickListener(new InviteSubmitClickListener(this));
	}
	
	/**
	 * Looks the contact list view up by id each time it is called; initContent uses it to set
	 * contactList.
	 */
	public ListView findContactList(){
		return (ListView) findViewById(R.id.lv_telephone_book);
	}
	
}
