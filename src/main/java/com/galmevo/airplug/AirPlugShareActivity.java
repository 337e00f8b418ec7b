package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.utils.MyUtils;

/**
 * Shows the plug's ranking among all users for one item (extra "rank_type": 1 power, 2 cooling,
 * 3 heating, 4 running time, 5 temperature) as a web page, and shares it.
 */
public class AirPlugShareActivity extends BaseActivity {
	private int handle;
	private int rankType;
	private WebView mWebView;
	private String mShareUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			handle = extras.getInt("handle", 0);
			rankType = extras.getInt("rank_type", 1);
		}
		setContentView(R.layout.activity_airplug_share);
		setTitle(getString(R.string.share_to));

		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		long sn = dev != null ? dev.sn : 0;
		mShareUrl = getString(R.string.rank_share_url) + "?sn=" + sn + "&type=" + rankType;
		mWebView.loadUrl(mShareUrl);

		addTitleButton(getString(R.string.share_to), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_TEXT, mShareUrl);
				startActivity(Intent.createChooser(send, getString(R.string.share_to)));
			}
		});
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mWebView = subFindViewById(R.id.web_air_share);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
	}
}
