/*
 * Receives the result of a WeChat SDK call. onCreate builds an IWXAPI for the fixed app id and
 * gives it the launching intent, and the SDK calls back into onReq or onResp on this activity.
 * onResp turns the response code into a short toast and then closes the activity.
 */
package org.ixnozo.blackboard.android.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.ixnozo.blackboard.android.R;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

	private IWXAPI api;

	@Override
	public void onReq(com.tencent.mm.opensdk.modelbase.BaseReq req) {

	}

	@Override
	public void onResp(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
		// Codes 0, -2 and -4 pick the success, cancel and denied toasts; any other code shows no
		// toast.
		switch (resp.errCode) {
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
		// This line runs after every code, including those without a toast, so each response ends
		// the activity.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID, false);

		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}
}
