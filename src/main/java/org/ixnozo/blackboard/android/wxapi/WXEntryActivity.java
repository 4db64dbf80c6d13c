package org.ixnozo.blackboard.android.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.f.b.b.g.a_2;
import com.f.b.b.g.b_2;
import com.f.b.b.g.c;

import org.ixnozo.blackboard.android.R;

/**
 * Activity that receives WeChat callbacks and reports the result of an invite with a toast before
 * closing itself.
 */
public class WXEntryActivity extends Activity implements b_2 {

	private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

	private a_2 api;

	@Override
	public void a(com.f.b.b.c.a_2 req) {

	}

	@Override
	public void a(com.f.b.b.c.b_2 resp) {
		// Only codes 0, -2 and -4 get a message; any other code closes the screen silently.
		switch (resp.a) {
		case 0: {
			Toast.makeText(this, R.string.wechat_invite_success, Toast.LENGTH_SHORT).show();

			break;
		}
		case -2: {
			Toast.makeText(this, R.string.wechat_invite_cancel, Toast.LENGTH_SHORT).show();

			break;
		}
		case -4: {
			Toast.makeText(this, R.string.wechat_invite_denied, Toast.LENGTH_SHORT).show();

			break;
		}
		}
		// Runs for every response code, so the activity never stays open after a callback.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The handler must be created and the launching intent passed to it before super.onCreate,
		// so the callback is dispatched as soon as the activity starts.
		api = c.a(this, WECHAT_APP_ID, false);

		api.a(getIntent(), this);
		super.onCreate(savedInstanceState);
	}
}
