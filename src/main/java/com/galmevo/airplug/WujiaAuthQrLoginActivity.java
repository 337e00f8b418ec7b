/*
 * Runs a scanned-QR login authorization. onCreate reads the "ScanResult" extra, and
 * checkScanResult decrypts it into the device serial, callback URL, verification string and key,
 * which later steps read as shared state. An invalid code sends the user to ScanQrFailActivity
 * before any layout is set. The auth button checks the network, then checks that the device
 * belongs to a community where the user is super, and only then sends a GET request. The request
 * shows a loading popup and schedules a timeout message. The response path and mReqHandler each
 * dismiss the popup and cancel the timeout, then finish on success, show the error texts, or
 * redirect to the failure page.
 */
package com.galmevo.airplug;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.http.DsProtocolException;
import com.ixnezo.http.HttpPacket;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyCrypt;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.family.LinkageCommunityUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WujiaAuthQrLoginActivity extends BaseActivity
{
	/**
	 * 请求超时
	 */
	private final static int MSG_REQ_TIMEOUT = 18000;
	/**
	 * Delay in milliseconds before MSG_REQ_TIMEOUT is delivered to mReqHandler, so 30000 gives the
	 * server 30 s to answer.
	 */
	private final static int DEF_TIMEOUT = 30000;

	/**
	 * Appended to the QR's outer "random" value to build the AES key string.
	 */
	private static final String AES_FIXED_KEY = "AES_FIXED_KEY_00";

	/**
	 * 授权错误码
	 */
	private static final int AUTH_OK = 0;
	/**
	 * Server code shown as the expired-QR tip; any other nonzero code goes to showUnknownErrTip.
	 */
	private static final int AUTH_QR_OVERDUE = 25;

	/**
	 *  扫描到二维码的字符串
	 */
	private String mAuthScan;

	private String mBaseUrl;
	/**
	 * Inner payload's "random"; checkScanResult accepts the code only when it equals
	 * mAESDecodeKey.
	 */
	private String mVeriStr;
	/**
	 * A serial of 0 is rejected by checkScanResult.
	 */
	private long  mDevSN;
	/**
	 * Sent back as the "key" query parameter of the auth request.
	 */
	private String mKey;
	/**
	 * Outer "random" from the scanned JSON; it is both part of the decryption key and the value
	 * the inner payload must echo.
	 */
	private String mAESDecodeKey;

	private TextView mTvErrMain;
	private TextView mTvErrDetail;
	private Button   mBtnAuth;

	private View mViewPage;

	/**
	 * 网络加载等待框
	 */
	private PopupWindow mPopLoading;



	/**
	 * 获取传递过来的参数
	 */
	private void getExtras()
	{
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			mAuthScan = bundle.getString("ScanResult");
		}
	}

	/**
	 * 检查网络是否通畅
	 * @return 是否通畅
	 */
	private boolean checkNetwork()
	{
		SystemInfo sysInfo = SystemInfo.getInstance();
		if(sysInfo.netState == SystemInfo.NET_STATE_DISABLED){
			return false;
		}
		return true;
	}

	/**
	 * 检查扫描到的二维码的合法性
	 * @return 是否是合法的
	 */
	private boolean checkScanResult()
	{
		// Stays false on any missing field, empty value, mismatch or exception, so every failure
		// path returns false.
		boolean bRet = false;
		if (TextUtils.isEmpty(mAuthScan))
		{
			return bRet;
		}

		try
		{
			JSONObject jo = new JSONObject(mAuthScan);
			// Only the presence of "type" is checked; its value is never read.
			if (jo != null && jo.has("type") && jo.has("random") && jo.has("data"))
			{
				mAESDecodeKey = jo.getString("random");
				String strData = jo.getString("data");
				byte[] rawMsg = Base64.decode(strData, Base64.DEFAULT);
				if (rawMsg != null)
				{
					// With random "r1", the key bytes are those of "r1" followed by AES_FIXED_KEY,
					// encoded with the platform default charset.
					String k = mAESDecodeKey+ AES_FIXED_KEY;
					byte[] res = MyCrypt.aes_ecb_decrypt(k.getBytes(), rawMsg);
					String msginfo = new String(res);
					JSONObject msgJo = new JSONObject(msginfo);
					if (msgJo != null
							&& msgJo.has("serverType") && msgJo.has("sn") &&msgJo.has("url") && msgJo.has("random") && msgJo.has("key"))
					{
						mDevSN  = msgJo.getLong("sn");
						mBaseUrl = msgJo.getString("url");
						mVeriStr = msgJo.getString("random");
						mKey = msgJo.getString("key");

						// Empty strings or a zero serial fail here even when all keys were present
						// in the JSON.
						if (!TextUtils.isEmpty(mAESDecodeKey) && mDevSN != 0 &&
								!TextUtils.isEmpty(mVeriStr) && !TextUtils.isEmpty(mBaseUrl) && !TextUtils.isEmpty(mKey))
						{
							//校验数据是否有效
							if (mAESDecodeKey.equals(mVeriStr))
							{
								bRet = true;
							}
						}
					}
				}
			}

		}catch (Exception e)
		{
			e.printStackTrace();
		}

		return bRet;
	}


	/**
	 * 检测用户和设备的合法性
	 * @return  是否通过校验
	 */
	private boolean checkUserAndDev(long devSN)
	{
		// A result of 0 is treated as the device belonging to no community.
		int comId = LinkageManager.getInstance().findDevCommunity(devSN);

		if (0 == comId)
		{
			//设备不在任何社区
			showAuthErr(getString(R.string.qr_auth_fail), getString(R.string.qr_auth_err_dev_not_in_com));
			return false;
		}
		if (!LinkageCommunityUtils.isSuperInCommunity(comId))
		{
			//用户权限不够
			showAuthErr(getString(R.string.qr_auth_fail), getString(R.string.qr_auth_err_no_authority));
			return false;
		}

		return true;
	}

	/**
	 * Does nothing unless both texts are non-empty; otherwise it disables the auth button so the
	 * same code cannot be submitted again from this page.
	 */
	private void showAuthErr(String main, String detail)
	{
		if (!TextUtils.isEmpty(main) && !TextUtils.isEmpty(detail))
		{
			mTvErrMain.setText(main);
			mTvErrDetail.setText(detail);

			mTvErrMain.setVisibility(View.VISIBLE);
			mTvErrDetail.setVisibility(View.VISIBLE);

			mBtnAuth.setEnabled(false);
		}
	}

	/**
	 *  显示二维码过期提示
	 */
	private void showQrOverdueTip()
	{
		// Only the main error line is set; the detail view keeps whatever it showed before.
		mTvErrMain.setText(R.string.qr_code_overdue);
		mTvErrMain.setVisibility(View.VISIBLE);

		mBtnAuth.setEnabled(false);
	}

	/**
	 * 显示未知的错误
	 * @param errCode 错误码
	 */
	private void showUnknownErrTip(int errCode)
	{
		// For code 7 the detail reads the unknown-error string followed by "7".
		String detail = getString(R.string.qr_auth_err_unknown)+errCode;
		showAuthErr(getString(R.string.qr_auth_fail), detail);
	}

	private void showLoadingPop()
	{
		// Guards against a null popup before initSubView and against showing it twice.
		if (null != mPopLoading && !mPopLoading.isShowing())
		{
			mPopLoading.showAtLocation(mViewPage, Gravity.CENTER, 0, 0);
		}
	}

	private void dismissLoadingPop()
	{
		// Posted through mReqHandler, which is bound to the looper of the thread that constructed
		// the activity, so the dismiss runs there whatever thread calls this method.
		mReqHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mPopLoading != null && mPopLoading.isShowing()) {
					mPopLoading.dismiss();
				}
			}
		});
	}

	private void sendAuthRequest(boolean bOk)
	{
		// The shown caller always passes true, so the request carries result=ok.
		SendQrAuthData sendQrAuthData = new SendQrAuthData(bOk, mKey);
		sendQrAuthData.setHandler(mReqHandler);
		sendQrAuthData.setContext(this);
		sendQrAuthData.SendRequest("GET");
		showLoadingPop();
		// The timeout is armed after the send; processResult and handleMessage both remove it.
		mReqHandler.sendEmptyMessageDelayed(MSG_REQ_TIMEOUT, DEF_TIMEOUT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getExtras();

		// Failing codes finish before setContentView, so no view of this page is ever created.
		if (!checkScanResult())
		{
			//二维码无效
			UIHelper.showPage(this, ScanQrFailActivity.class, new Bundle());
			finish();
		}else{
			setContentView(R.layout.activity_wujia_authorize);
		}
	}
	

	@Override
	protected void initSubView()
	{
        super.initSubView();
        
        this.setTitle(getString(R.string.scan_qr_login));
		mViewPage = findViewById(R.id.ll_wujia_auth_page);
		mTvErrMain = (TextView) findViewById(R.id.tv_auth_fail_main);
		mTvErrDetail = (TextView) findViewById(R.id.tv_auth_fail_detail);
		mBtnAuth = (Button) findViewById(R.id.btn_qr_login_auth);

		// Full-screen, non-focusable loading popup with its text label hidden and a transparent
		// background.
		View popView = getLayout(R.layout.pop_loading);// 网络加载等待框
		TextView TextView_pop_loading_text = (TextView) popView.findViewById(R.id.TextView_pop_loading_text);
		TextView_pop_loading_text.setVisibility(View.GONE);
		int w = ViewGroup.LayoutParams.MATCH_PARENT;
		int h = ViewGroup.LayoutParams.MATCH_PARENT;
		mPopLoading = new PopupWindow(popView, w, h, false);
		mPopLoading.setBackgroundDrawable(new ColorDrawable(0x00000000));
		
		setSubViewOnClickListener(mBtnAuth);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		if(v.getId() == R.id.btn_qr_login_auth)
		{
			//执行授权动作
			if (!checkNetwork())
			{
				//重新扫描
				UIHelper.showPage(this, ScanQrFailActivity.class, new Bundle());
				finish();
			}else{
				// checkUserAndDev shows its own error message and returns false, so no request is
				// sent.
				if (checkUserAndDev(mDevSN))
				{
					//请求接口
					sendAuthRequest(true);
				}
			}
		}
	}

	/**
	 * Request whose URL is fixed in the constructor from mBaseUrl, so it needs a successful
	 * checkScanResult. Because "&" is appended directly, mBaseUrl must already carry a query
	 * string: "U" becomes "U&result=ok&key=K".
	 */
	private class SendQrAuthData extends HttpPacket {
		public SendQrAuthData(boolean bOK, String key)
		{
			recv_IOException = true;
			//授权
			String strRet = "refuse";
			if (bOK)
			{
				strRet =  "ok";
			}
			url = mBaseUrl + "&result=" + strRet +"&key=" + key;
			// The logged URL leaves out the key parameter.
			Log.Activity.d("url:" + mBaseUrl + "&result=" + strRet);
		}
		
		@Override
		public int makeSendBuffer(Bundle data) {

			// A GET request carries everything in the URL, so no body is built.
			return 0;
		}

		@Override
		protected void processResult(String strJson) throws IOException, DsProtocolException, JSONException
		{
			Log.Activity.d("response:"+ strJson);
			// Cleared before parsing so that a late timeout cannot redirect after a response has
			// arrived.
			dismissLoadingPop();
			mReqHandler.removeMessages(MSG_REQ_TIMEOUT);
			try {
				JSONObject jo = new JSONObject(strJson);
				// A reply without "code" only clears the popup and leaves the page as it was.
				if (jo != null && jo.has("code")) {
					final int retCode = jo.getInt("code");
					if (AUTH_OK == retCode) {
						//授权成功
						AlertToast.showShortAlert(WujiaAuthQrLoginActivity.this, getString(R.string.qr_auth_success));
						finish();
					} else {
						//授权失败
						if (AUTH_QR_OVERDUE == retCode) {
							// The error views are updated through mReqHandler rather than directly
							// from this callback.
							mReqHandler.post(new Runnable() {
								@Override
								public void run() {
									showQrOverdueTip();
								}
							});
						} else {
							mReqHandler.post(new Runnable() {
								@Override
								public void run() {
									showUnknownErrTip(retCode);
								}
							});
						}
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				UIHelper.showPage(WujiaAuthQrLoginActivity.this, ScanQrFailActivity.class, new Bundle());
				finish();
			}
		}
		
	}

	/**
	 * Every message it receives, including the scheduled timeout, dismisses the popup and cancels
	 * any pending timeout.
	 */
	private Handler mReqHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			dismissLoadingPop();

			mReqHandler.removeMessages(MSG_REQ_TIMEOUT);
			Bundle data = msg.getData();
			int errno = 0;

			if (data != null) {
				errno = data.getInt("errno");
				String errmsg = data.getString("errmsg");
				Log.Activity.d("errNo:"+errno);
				Log.Activity.d("errMsg:"+errmsg);
			}

			// Only the timeout or errno 8 redirects; other errno values are just logged.
			if(msg.what == MSG_REQ_TIMEOUT ||errno ==8){
				String  lastActivity = ActivityManagement.getInstance().getLastActivityName();
				// Skips opening the failure page when it is already the last recorded activity, so
				// it is not stacked twice.
				if(!ScanQrFailActivity.class.getName().equals(lastActivity)){
					UIHelper.showPage(WujiaAuthQrLoginActivity.this, ScanQrFailActivity.class, new Bundle());
					finish();
				}
			}
			return true;
		}
	});


}
