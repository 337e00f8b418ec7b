package com.galmevo.ledelight;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LedeLampInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.io.InputStream;

/**
 * Picture tab of the Lede light (extras "handle", "ShowTitle"): the user picks a photo, then
 * touches it, and the light takes the colour under the finger.
 */
public class LedePictureColorPickActivity extends BaseActivity {
    private static final int REQUEST_CODE_PICK_PICTURE = 1;
    /** 发送颜色的最小间隔(ms). */
    protected static final int SEND_SPACE = 300;
    /** 图片最大边长, 以免大图占用太多内存. */
    private static final int MAX_PICTURE_SIZE = 1024;

    protected int handle;
    protected DevInfo devInfo;
    private LedeLampInfo lampInfo;
    protected SoundUtls soundUtls;

    private ImageView mIvPicture;
    private View mColorPreview;
    private TextView mTvTip;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        getExtraData(bundle);
        setContentView(R.layout.activity_lede_picture);
        setTitle(getString(R.string.lede_tab_picture));
        setTitleVisibility(bundle == null || bundle.getBoolean("ShowTitle", true));
        setStatusErrFullScreenEnabled(true);
        setErrStausClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        soundUtls = new SoundUtls();
        soundUtls.initEplugSoundPool(this);
    }

    protected void getExtraData(Bundle bundle) {
        if (bundle != null) {
            handle = bundle.getInt("handle", 0);
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        mIvPicture = (ImageView) findViewById(R.id.iv_picture_color_pick);
        mColorPreview = findViewById(R.id.view_picture_color_preview);
        mTvTip = (TextView) findViewById(R.id.tv_picture_color_tip);
        mTvTip.setText(getString(R.string.lede_pick_picture));
        mIvPicture.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onPictureTouch(event);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        initDevInfo();
        checkStatus(0, handle, devInfo);
    }

    @Override
    protected void CallbackHandler(int what, int arg1, int arg2) {
        super.CallbackHandler(what, arg1, arg2);
        switch (what) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.UE_LOGIN_ERROR:
                initDevInfo();
                checkStatus(what, arg1, devInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the device and its lamp state.
     *
     * @return true when the lamp state is known
     */
    protected boolean initDevInfo() {
        if (isPhoneUser) {
            devInfo = CLib.DevLookup(handle);
        } else {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
            if (user != null)
                devInfo = user.getMasterDeviceInfo();
        }
        if (devInfo != null && devInfo.com_udp_info != null
                && devInfo.com_udp_info.device_info instanceof LedeLampInfo) {
            lampInfo = (LedeLampInfo) devInfo.com_udp_info.device_info;
        }
        return lampInfo != null;
    }

    /**
     * Sends the colour to the light, switching it on.
     *
     * @return 0 on success, else the library's error code
     */
    protected int sendPickedColor(int color) {
        if (lampInfo == null) {
            return -1;
        }
        lampInfo.r = Color.red(color);
        lampInfo.g = Color.green(color);
        lampInfo.b = Color.blue(color);
        lampInfo.onoff = true;
        lampInfo.modeId = 0;
        if (MyUtils.isArrayEmpty(mGroupHandles))
            return lampInfo.LEDECtrState(handle);
        return lampInfo.LEDECtrState(mGroupHandles);
    }

    /**
     * Opens the phone's picture picker.
     */
    public void showPickPictureDialog() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_CODE_PICK_PICTURE);
        } catch (android.content.ActivityNotFoundException e) {
            AlertToast.showAlert(this, getString(R.string.lede_picture_fail));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_PICK_PICTURE || resultCode != RESULT_OK || data == null)
            return;
        Bitmap bitmap = loadBitmap(data.getData());
        if (bitmap == null) {
            AlertToast.showAlert(this, getString(R.string.lede_picture_err));
            return;
        }
        if (mBitmap != null && mBitmap != bitmap)
            mBitmap.recycle();
        mBitmap = bitmap;
        mIvPicture.setImageBitmap(bitmap);
        mTvTip.setText(getString(R.string.picture_pick_color_remind));
    }

    private Bitmap loadBitmap(Uri uri) {
        if (uri == null)
            return null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            if (in != null)
                in.close();
            int sample = 1;
            while (opts.outWidth / sample > MAX_PICTURE_SIZE || opts.outHeight / sample > MAX_PICTURE_SIZE)
                sample *= 2;
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            if (in != null)
                in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps the touch through the picture's matrix to a pixel and sends its colour.
     */
    private boolean onPictureTouch(MotionEvent event) {
        if (mBitmap == null)
            return false;
        if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE
                && event.getAction() != MotionEvent.ACTION_UP)
            return true;
        Matrix inverse = new Matrix();
        mIvPicture.getImageMatrix().invert(inverse);
        float[] pt = {event.getX() - mIvPicture.getPaddingLeft(), event.getY() - mIvPicture.getPaddingTop()};
        inverse.mapPoints(pt);
        int x = (int) pt[0];
        int y = (int) pt[1];
        if (x < 0 || y < 0 || x >= mBitmap.getWidth() || y >= mBitmap.getHeight())
            return true;
        int color = mBitmap.getPixel(x, y) | 0xff000000;
        mColorPreview.setBackgroundColor(color);
        // Moves are sent at most every SEND_SPACE ms; the last point always goes out.
        if (event.getAction() == MotionEvent.ACTION_UP || !AppTimerManager.appearInTime(SEND_SPACE)) {
            if (devInfo == null || !devInfo.is_online) {
                AlertToast.showAlert(getBaseContext(), getString(R.string.sys_dev_offline));
                return true;
            }
            int ret = sendPickedColor(color & 0x00ffffff);
            if (ret != 0) {
                CLib.showRSErro(getBaseContext(), ret);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                soundUtls.playSound(1);
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (soundUtls != null)
            soundUtls.release();
    }
}
