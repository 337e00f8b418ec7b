package com.galmevo.airplug;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * Shows a web page (FAQ, privacy policy, notices, adverts, banners) in a WebView. Extras:
 * {@link #EXTRA_URL} or "url", {@link #EXTRA_TITLE} or "title", and for shareable banner pages
 * {@link #EXTRA_SHARE} with the share title, text and picture.
 */
public class WebPageActivity extends BaseActivity {
	public static final String EXTRA_URL = "com.galmevo.activity.WebPageActivity.url";
	public static final String EXTRA_TITLE = "com.galmevo.activity.WebPageActivity.title";
	public static final String EXTRA_SN = "com.galmevo.activity.WebPage.activity.sn";
	public static final String EXTRA_SHARE = "com.galmevo.activity.WebPageActivity.share";
	public static final String EXTRA_SHARE_TITLE = "com.galmevo.activity.WebPageActivity.share_title";
	public static final String EXTRA_SHARE_CONTENT = "com.galmevo.activity.WebPageActivity.share_content";
	public static final String EXTRA_SHARE_PIC = "com.galmevo.activity.WebPageActivity.share_pic";

	private WebView mWebView;
	private ProgressBar mProgressBar;
	private String mUrl;

	/**
	 * Opens a banner's page.
	 *
	 * @param share    non-zero when the page may be shared
	 * @param callback not used by this page
	 */
	public static void showThisPage(BaseActivity activity, String url, String title, int sn, int share,
									int callback, String shareTitle, String content, String sharePic) {
		Intent intent = new Intent(activity, WebPageActivity.class);
		intent.putExtra(EXTRA_URL, url);
		if (title != null)
			intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_SN, sn);
		intent.putExtra(EXTRA_SHARE, share != 0);
		intent.putExtra(EXTRA_SHARE_TITLE, shareTitle);
		intent.putExtra(EXTRA_SHARE_CONTENT, content);
		intent.putExtra(EXTRA_SHARE_PIC, sharePic);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_page);

		Intent intent = getIntent();
		mUrl = intent.getStringExtra(EXTRA_URL);
		if (mUrl == null)
			mUrl = intent.getStringExtra("url");
		String title = intent.getStringExtra(EXTRA_TITLE);
		if (title == null)
			title = intent.getStringExtra("title");
		setTitle(title != null ? title : getString(R.string.app_name));

		if (intent.getBooleanExtra(EXTRA_SHARE, false)) {
			final String shareTitle = intent.getStringExtra(EXTRA_SHARE_TITLE);
			final String shareContent = intent.getStringExtra(EXTRA_SHARE_CONTENT);
			addTitleButton(getString(R.string.share_to), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent send = new Intent(Intent.ACTION_SEND);
					send.setType("text/plain");
					if (shareTitle != null)
						send.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
					send.putExtra(Intent.EXTRA_TEXT, (shareContent == null ? "" : shareContent + " ") + mUrl);
					startActivity(Intent.createChooser(send, getString(R.string.share_to)));
				}
			});
		}

		if (!TextUtils.isEmpty(mUrl))
			mWebView.loadUrl(mUrl);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		mWebView = subFindViewById(R.id.web_page);
		mProgressBar = subFindViewById(R.id.web_progressBar);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressBar.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links open in this page so the back key steps back through them.
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
			}
		});
	}

	@Override
	protected void onBackBtnClick() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return;
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.destroy();
		}
		super.onDestroy();
	}
}
