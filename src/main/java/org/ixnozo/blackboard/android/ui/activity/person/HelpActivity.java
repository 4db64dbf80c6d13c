/*
 * Help screen that loads a fixed help page into a WebView, under a title bar whose back click is
 * handled by HelpBackListener.
 */
package org.ixnozo.blackboard.android.ui.activity.person;

import android.webkit.WebView;

import org.ixnozo.blackboard.android.R;
import org.ixnozo.blackboard.android.ui.activity.BaseActivity;
import org.ixnozo.blackboard.android.ui.view.WebTitleBarView;

public class HelpActivity extends BaseActivity{

	private WebView webView;

	private void initViews() {
		WebTitleBarView indexTitle = (WebTitleBarView) findViewById(R.id.title_view);
		indexTitle.setMiddleText(getResources().getString(R.string.me_setting_help));
		indexTitle.setLeftBtnImage(R.drawable.bg_back_selector);

		webView = (WebView) findViewById(R.id.wb_help);
		// A color of 0 is fully transparent, so the layout background shows until the page paints.
		webView.setBackgroundColor(0);
		webView.loadUrl("http://classnote.example/navi/?device=android&app=classnote");

		indexTitle.setLeftLayoutOnClicker(new HelpBackListener(this));

	}

	@Override
	protected void initContent() {
		setContentView(R.layout.activity_help);
		initViews();
	}
}
