/*
 * Runs the splash screen. initContent sets the layout, initialises the session manager and reads
 * the stored session. The first time only, it also adds a phone contact when none matches a
 * configured number. On the first window focus gain the views are bound, invisible copies of three
 * coloured points are placed over the originals in rootLayout, and a slide-in animation starts
 * whose listener receives the remaining animators. navigateToNext then opens the login screen or
 * the initial selection screen depending on whether that stored session exists, and tryLogin calls
 * it after a successful login. The update dialog lives in a static field that onDestroy dismisses
 * and clears.
 */
package org.ixnozo.blackboard.android.ui.newactivity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.model.Session;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.activity.LoginActivity;
import org.ixnozo.blackboard.android.ui.dialog.ConfirmDialog2;
import org.ixnozo.blackboard.android.ui.dialog.UpdateCallback;
import org.ixnozo.blackboard.android.util.PreferenceHelper;
import org.ixnozo.blackboard.android.util.SessionManager;
import org.ixnozo.blackboard.android.util.StringUtils;
import org.ixnozo.blackboard.protocol.model.AppversionView;

public class LoadingActivity extends BaseActivity {

	private ImageView bluePoint,yellowPoint,greenPoint;
	ImageView slogan;
	private RelativeLayout rootLayout;
	private Session session;
	boolean animateEnabled = true;
	LinearLayout schoolLayout;
    ImageView animYellowPoint, animGreenPoint, animBluePoint;
	private LinearLayout containerLayout;
    /**
     * Static, so one dialog reference is shared by every instance of this activity;
     * showUpdateDialog replaces it and onDestroy dismisses it and sets it back to null.
     */
    static ConfirmDialog2 updateDialog = null;
	/**
	 * Base animation length in milliseconds; duration starts from it and may be scaled in
	 * startAnimations, for example 400 becomes 4000.
	 */
	private final int baseDuration = 400;
	private int duration = baseDuration;
	/**
	 * Set on the first window focus gain so views are bound and copies added only once; later
	 * focus changes return early.
	 */
	private boolean pointsAdded = false;

	
	/**
	 * Places AnimImg inside rootLayout at the spot point occupies on screen by subtracting
	 * rootLayout's own screen origin; a root at (0, 75) and a point at (120, 300) give margins of
	 * 120 and 225. location1 is an output array that receives point's screen coordinates, and the
	 * copy is added invisible so only the original shows at first.
	 */
	private void addPointToLayout(ImageView point,int[] location1,ImageView AnimImg){
		int[] location = new int[2];
		rootLayout.getLocationOnScreen(location);
		point.getLocationOnScreen(location1);
		RelativeLayout.LayoutParams pointLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pointLayoutParams.leftMargin = location1[0] - location[0];
		pointLayoutParams.topMargin = location1[1] - location[1];
		AnimImg.setLayoutParams(pointLayoutParams);
		rootLayout.addView(AnimImg);
		AnimImg.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Opens LoginActivity when initContent read a non-null session and InitialSelectionActivity
	 * when it was null; this activity itself is not finished here.
	 */
	final void navigateToNext() {
		if(session != null){
			Intent intent = new Intent(context,LoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(context,InitialSelectionActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Looks up the layout views and creates the three animated copies in code, each with its
	 * colour's background drawable; it must run after setContentView and before addPointToLayout,
	 * which needs rootLayout and the copies.
	 */
	private void bindViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.rl_relativelayout);
		containerLayout = (LinearLayout) findViewById(R.id.ll_parent_container);
		schoolLayout=(LinearLayout) findViewById(R.id.ll_xiao);
		bluePoint=(ImageView)findViewById(R.id.iv_pointblue);
		animBluePoint = new ImageView(context);
		animBluePoint.setBackgroundResource(R.drawable.pointblue);
		animYellowPoint = new ImageView(context);
		animYellowPoint.setBackgroundResource(R.drawable.pointyellow);
		animGreenPoint = new ImageView(context);
		animGreenPoint.setBackgroundResource(R.drawable.pointgreen);
		yellowPoint=(ImageView)findViewById(R.id.iv_pointyellow);
		greenPoint=(ImageView)findViewById(R.id.iv_pointgreen);
		slogan=(ImageView)findViewById(R.id.iv_slogan);
	}
	private void startAnimations() {
		// When animateEnabled is false nothing is built or started and the copies stay invisible.
		// duration is a field, so each call would multiply it by ten again; the pointsAdded guard
		// limits this to one call.
		if(animateEnabled){
			// 该机型上放慢动画
			if ("Coolpad 5951".equals(Build.MODEL))
			    duration *= 10;
			// i1 slides schoolLayout in from 600 px to the right. The three point copies shrink
			// from ten times their size and fade from half to full opacity while flying in from
			// different offsets, with delays of 0, 100 and 200 ms. The slogan shrinks from five
			// times its size. Only i1 is started here; the other four go to the listener together
			// with this activity.
			ObjectAnimator i1=ObjectAnimator.ofFloat(schoolLayout, "translationX", 600f, 0f);
			i1.setInterpolator(new AccelerateDecelerateInterpolator());
			i1.setDuration(duration);

			PropertyValuesHolder pvh_X = PropertyValuesHolder.ofFloat("scaleX", 10f,1.0f);
			PropertyValuesHolder pvh_Y = PropertyValuesHolder.ofFloat("scaleY", 10f,1.0f);
			PropertyValuesHolder pvh_alpha = PropertyValuesHolder.ofFloat("alpha", 0.5f,1f);
			PropertyValuesHolder pvh_transX = PropertyValuesHolder.ofFloat("translationX", 2000f,0f);
			PropertyValuesHolder pvh_transY = PropertyValuesHolder.ofFloat("translationY", -3000f,0f);
			// pvh_X, pvh_Y and pvh_alpha are shared by the three point animators; reassigning
			// pvh_transX and pvh_transY afterwards leaves atom2's holders unchanged because the
			// animator keeps the objects passed to it.
			ObjectAnimator atom2 = ObjectAnimator.ofPropertyValuesHolder(animYellowPoint, pvh_X, pvh_Y,pvh_transX,pvh_transY,pvh_alpha);
			atom2.setDuration(duration);

			pvh_transX = PropertyValuesHolder.ofFloat("translationX", 1000f,0f);
			pvh_transY = PropertyValuesHolder.ofFloat("translationY", 1500f,0f);
			ObjectAnimator atom3 = ObjectAnimator.ofPropertyValuesHolder(animGreenPoint, pvh_X, pvh_Y,pvh_transX,pvh_transY,pvh_alpha);
			atom3.setStartDelay(100);
			atom3.setDuration(duration);

			pvh_transX = PropertyValuesHolder.ofFloat("translationX", -2000f,0f);
			pvh_transY = PropertyValuesHolder.ofFloat("translationY", -2000f,0f);
			ObjectAnimator atom4 = ObjectAnimator.ofPropertyValuesHolder(animBluePoint, pvh_X, pvh_Y,pvh_transX,pvh_transY,pvh_alpha);
			atom4.setStartDelay(200);
			atom4.setDuration(duration);

			// These new scale holders apply only to the slogan; the point animators already hold
			// the earlier ten-to-one holders.
			pvh_X = PropertyValuesHolder.ofFloat("scaleX", 5.0f,1.0f);
			pvh_Y = PropertyValuesHolder.ofFloat("scaleY", 5.0f,1.0f);
			// With a single value this holder supplies only the end value, so the slogan moves
			// from its current translationX to -2000.
			PropertyValuesHolder pvh_transX1 = PropertyValuesHolder.ofInt("translationX", -2000);
			ObjectAnimator atom5 = ObjectAnimator.ofPropertyValuesHolder(slogan, pvh_X, pvh_Y, pvh_transX1);
			atom5.setDuration(duration);


			i1.addListener(new LoadingAnimationListener(this, atom3, atom5, atom2, atom4));

			i1.start();			
		}
	}

    // 通讯录中查不到该号码时添加联系人
    private void ensureContactExists() throws OperationApplicationException, RemoteException {
        // The flag is stored before the lookup, so a failed query or insert is not retried on a
        // later launch, because initContent checks this flag first.
        PreferenceHelper.getInstance(context).setContactChecked(true);

        String number = context.getResources().getString(R.string.dingdang_call_contact_number);
        Log.e("getContactNameByNumber", "finding");
        // Looks the configured number up through the contacts phone filter; a count below one
        // means no contact has it, which triggers the insert.
        Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/" + number);
        Cursor cursor = context.getContentResolver().query(uri, new String[] { PhoneLookup.DISPLAY_NAME }, null, null,null);
        try {
            if (cursor.getCount() < 1) insertDingdangContact();
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts one raw contact and two data rows, a structured name and a phone number, in a single
     * batch. The data rows get the raw contact id by back reference to the result at index 0, so
     * the raw contact insert must stay first in the list.
     */
    private void insertDingdangContact() throws OperationApplicationException, RemoteException {
        Uri rawContactUri = Uri.parse("content://com.android.contacts/raw_contacts");
        ContentResolver resolver = context.getContentResolver();
        // Operation是显式添加一个新的RawContact, RawContact ID为0
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
        // 与RawContact ID为0关联，添加Data. mime为StructuredName格式.
        operationList.add(ContentProviderOperation.newInsert(rawContactUri).withValue(RawContacts.ACCOUNT_NAME, null).build());
        final Uri dataUri = Uri.parse("content://com.android.contacts/data");
        operationList.add(ContentProviderOperation.newInsert(dataUri).withValueBackReference("raw_contact_id", 0)
            .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
            .withValue(StructuredName.GIVEN_NAME, context.getResources().getString(R.string.dingdang_call_contact_name)).build());
        // The phone row stores the same configured number that ensureContactExists searched for,
        // so a later lookup finds it.
        operationList.add(ContentProviderOperation.newInsert(dataUri).withValueBackReference(Phone.RAW_CONTACT_ID, 0)
            .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
            .withValue(Phone.NUMBER, context.getResources().getString(R.string.dingdang_call_contact_number))
            .withValue(Phone.TYPE, "2").build());
        resolver.applyBatch(ContactsContract.AUTHORITY, operationList);
    }

    /**
     * Builds a new dialog on each call, hosted by the context parameter rather than the activity's
     * own context field. The title shows the version name, and the message falls back to a fixed
     * notice when the version description is empty. Touching outside does not cancel the dialog.
     * Cancelling goes to listener, while confirm clicks and key presses go to listener classes
     * built with this activity.
     */
    public void showUpdateDialog(Activity context, AppversionView appversion,UpdateCallback callback,DialogInterface.OnCancelListener listener){
        updateDialog = new ConfirmDialog2(context, R.style.generalDialogStyle);
        updateDialog.setTitleText("发现新版本:" + appversion.getVersionName());
        if (StringUtils.isNotEmpty(appversion.getVersionDesc())) {
            updateDialog.setMessageText(appversion.getVersionDesc());
        } else {
            updateDialog.setMessageText("检测到有新的版本，请及时更新！");
        }
        updateDialog.showCancelButton();
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setCancelButtonText("跳过更新");
        updateDialog.setConfirmButtonText("立即更新");
        updateDialog.setOnCancelListener(listener);
        updateDialog.getConfirmButton().setOnClickListener(new UpdateOkClickListener(this));
        updateDialog.setOnKeyListener(new UpdateKeyListener(this));
        updateDialog.setUpdateCallback(callback);
        updateDialog.show();
    }
    /**
     * Does nothing for an empty or null user name; a failed login leaves the user on this screen,
     * and a successful one moves on through navigateToNext.
     */
    public void tryLogin(String userName, String password){
        if(TextUtils.isEmpty(userName))return;
        boolean result = SessionManager.getInstance(LoadingActivity.this).login(userName,password);
        if(result){
            navigateToNext();
        }
    }
	
	@Override
	protected void initContent() {
		setContentView(R.layout.loading_activity);
        com.analytics.agent.AnalyticsAgent.setDebugMode(false);
		SessionManager.getInstance(LoadingActivity.this).init();
		session = getSessionStore().getSession();
		try {
            if(!PreferenceHelper.getInstance(context).isContactChecked()) ensureContactExists();
        } catch (Exception e) { e.printStackTrace(); }
	}


    @Override
    protected void onStartSession() {
        SessionManager.getInstance(LoadingActivity.this).start();
    }
    @Override
    protected void onStopSession() {
        
    }
    @Override
    protected void onEndSession() {
        SessionManager.getInstance(LoadingActivity.this).end();
    }
    @Override
    protected void onDestroy() {
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        super.onPause();
        SessionManager.getInstance(LoadingActivity.this).pause();
    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (!hasFocus || pointsAdded)
			return ;
		pointsAdded = true;
		bindViews();

		// Each point gets its own array, filled with that point's screen position.
		int[] location1 = new int[2];
		int[] location2 = new int[2];               
		int[] location3 = new int[2];

		// Only the first gain of focus adds the three copies to rootLayout.
		addPointToLayout(yellowPoint, location1, animYellowPoint);
		addPointToLayout(bluePoint, location2, animBluePoint);
		addPointToLayout(greenPoint, location3, animGreenPoint);

		startAnimations();
	}
}
