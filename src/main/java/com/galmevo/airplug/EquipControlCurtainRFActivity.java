/*
 * Animates a two-panel curtain view for one RF curtain device and estimates its open position,
 * from 0 (closed) to MAX_OFFSET (fully open), from elapsed time alone. onStart calls getEqData,
 * which loads the device's stored position and full-travel time and snaps the panels there. The
 * open, stop and close taps record key_id and send a control code. When a send succeeds,
 * CallbackHandler runs refreshFSM, which updates the estimate and starts, stops or reverses the
 * animation. The first timed move also schedules a recheck five seconds later, which resets the
 * view to closed if the device still reports its starting position.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.Equipment;
import com.ixnezo.view.AlertToast;

public class EquipControlCurtainRFActivity extends BaseActivity {
	private int eq_handle = 0;
	private Bundle Extras;
	private Equipment eq = null;

	private TextView txt_open;
	private TextView txt_stop;
	private TextView txt_close;

	private View view_open;
	private View view_stop;
	private View view_close;
	private ImageView img_bg;
	private ImageView img_bg_left;
	private ImageView img_bg_right;

	/**
	 * Holds STOP, OPENING or CLOSING. It stays 0 until getEqData finds the device, so before then
	 * refreshFSM matches no case and does nothing.
	 */
	private int status = 0;
	private final int STOP = 1;
	private final int OPENING = 2;
	private final int CLOSING = 3;

	/**
	 * The position the device reported at first load. A value above MAX_OFFSET makes refreshFSM
	 * ignore every key.
	 */
	private int first_offset = 0;
	public final static int MAX_OFFSET = 100;
	/**
	 * Full-travel time read from group_num. A value of 0 disables refreshFSM, and both the
	 * animation length and the elapsed-time estimate scale by it.
	 */
	private int open_all_time = 0;
	// last pressed key: 1 open, 2 close, 3 stop
	private int key_id;

	/**
	 * Only the delayed recheck posted by moveCurtain sets this. Once it is true, getEqData
	 * compares positions instead of reloading them.
	 */
	private boolean start_control_timer = false;
    private boolean isFirstCheck = true;
	private void getEqData() {
		eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);
		if (eq == null) {
			AlertToast.showAlert(this, getString(R.string.common_err));
		} else {
			this.setTitle(eq.name);
			// Here dur_offset holds the reported position; in refreshFSM the same field holds a
			// per-step delta.
			dur_offset = eq.group_state;
			open_all_time = eq.group_num;
			if (start_control_timer) {
				// In the recheck, a position unchanged since first load counts as a move that
				// never happened, so the view warns and snaps back to closed.
				if (first_offset == dur_offset) {
					AlertToast.showAlert(this, getString(R.string.eq_curtain_rf_return));
					moveCurtain(0, 0, true);
				}
			} else {
				// On first load, record the baseline, jump instantly to the reported position, and
				// adopt it as the estimate in STOP.
				first_offset = dur_offset;
				moveCurtain(last_offset, dur_offset, true);
                status = STOP;
				last_offset = dur_offset;
			}
		}
	}

	private void initViews() {
		view_open.setBackgroundResource(R.drawable.broad_btn_circle_learned_selector);
		txt_open.setTextColor(getResources().getColor(R.color.main_color));

		view_stop.setBackgroundResource(R.drawable.broad_btn_circle_learned_selector);
		txt_stop.setTextColor(getResources().getColor(R.color.main_color));

		view_close.setBackgroundResource(R.drawable.broad_btn_circle_learned_selector);
		txt_close.setTextColor(getResources().getColor(R.color.main_color));

	}

	private long begin_time = 0;
	private int dur_offset = 0;
	private int last_offset = 0;

	private void refreshFSM() {
		// isFirstCheck limits the warning to one toast for this activity; later taps return
		// silently.
		if (first_offset > MAX_OFFSET) {
            if (isFirstCheck) {
    			AlertToast.showAlert(this, getString(R.string.eq_curtain_rf_check_before));
                isFirstCheck = false;
            }
			return;
		}

		if (open_all_time == 0) {
			return;
		}

		switch (status) {
		case STOP: {
			if (key_id == 3) {
				break;
			}

			if (key_id == 2) {
				if (last_offset != 0) {
					moveCurtain(last_offset, 0, false);
					begin_time = System.currentTimeMillis();
					status = CLOSING;
				}
			} else {
				if (last_offset < MAX_OFFSET) {
					moveCurtain(last_offset, MAX_OFFSET, false);
					begin_time = System.currentTimeMillis();
					status = OPENING;
				}
			}
			break;
		}
		case OPENING: {
			// Dividing elapsed milliseconds by open_all_time*10 gives the percent travelled. With
			// open_all_time 20, 5000 ms gives 5000/200 = 25, which matches the 20000 ms
			// full-length animation. begin_time is reset after each step.
			dur_offset = (int) ((System.currentTimeMillis() - begin_time) / (open_all_time * 10));
			last_offset += dur_offset;
			if (last_offset >= MAX_OFFSET) {
				last_offset = MAX_OFFSET;
			}
			begin_time = System.currentTimeMillis();
			// Stop freezes the panels at the estimate. Close freezes them and then animates to 0
			// from there. The open key while already opening only updates the estimate.
			if (key_id == 3) {
				moveCurtain(last_offset, last_offset, true);
				status = STOP;
			} else if (key_id == 2) {

				moveCurtain(last_offset, last_offset, true);
				moveCurtain(last_offset, 0, false);
				status = CLOSING;
			}
			break;
		}
		case CLOSING: {
			dur_offset = (int) ((System.currentTimeMillis() - begin_time) / (open_all_time * 10));
			last_offset -= dur_offset;
			if (last_offset < 0) {
				last_offset = 0;
			}
			begin_time = System.currentTimeMillis();
			if (key_id == 3) {
				moveCurtain(last_offset, last_offset, true);
				status = STOP;
			} else if (key_id != 2) {
				moveCurtain(last_offset, last_offset, true);
				moveCurtain(last_offset, MAX_OFFSET, false);
				status = OPENING;
			}
			break;
		}
		}
	}

	@Override
	protected void CallbackHandler(int event, int objHandle, int errNo) {
		super.CallbackHandler(event, objHandle, errNo);
		switch (event) {
		case CLib.EE_EKEY_SEND_SINGAL_FAIL: {
			AlertToast.showAlert(this, getString(R.string.eq_ctrl_fail));
			break;
		}

		case CLib.EE_EKEY_SEND_SINGAL_OK: {
			refreshFSM();
			break;
		}
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.RelativeLayout_curtain_open: {
				ClickOpen(v);
				break;
			}
			case R.id.RelativeLayout_curtain_close: {
				ClickClose(v);
				break;
			}
			case R.id.RelativeLayout_curtain_stop: {
				ClickStop(v);
				break;
			}
			}
		}
	}

	@Override
	protected void initSubView() {
		img_bg = (ImageView) this.findViewById(R.id.imageView_curtain_bg);
		img_bg_left = (ImageView) this.findViewById(R.id.imageView_curtain_left);
		img_bg_right = (ImageView) this.findViewById(R.id.imageView_curtain_right);

		view_open = this.findViewById(R.id.RelativeLayout_curtain_open);
		view_stop = this.findViewById(R.id.RelativeLayout_curtain_stop);
		view_close = this.findViewById(R.id.RelativeLayout_curtain_close);

		txt_open = (TextView) this.findViewById(R.id.text_curtain_open);
		txt_stop = (TextView) this.findViewById(R.id.text_curtain_stop);
		txt_close = (TextView) this.findViewById(R.id.text_curtain_close);

		this.setSubViewOnClickListener(view_open);
		this.setSubViewOnClickListener(view_close);
		this.setSubViewOnClickListener(view_stop);
	}

	protected void moveCurtain(int old_off, int new_off, boolean is_dealy) {
		// Each non-instant move made before the recheck fires posts its own delayed getEqData
		// call.
		if (!start_control_timer && !is_dealy) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					start_control_timer = true;
					getEqData();
				}
			}, 5000);
		}

		if (old_off > MAX_OFFSET) {
			old_off = MAX_OFFSET;
		} else if (old_off < 0) {
			old_off = 0;
		}

		if (new_off > MAX_OFFSET) {
			new_off = MAX_OFFSET;
		} else if (new_off < 0) {
			new_off = 0;
		}

		// Offsets become fractions of panel width. A move from 30 to 100 runs from 0.3 to 1.0,
		// with the left panel sliding left and the right panel sliding right.
		float oldPoint = (float) (old_off) / MAX_OFFSET;
		float newPoint = (float) (new_off) / MAX_OFFSET;

		AnimationSet animationSetRight = new AnimationSet(true);
		AnimationSet animationSetLeft = new AnimationSet(true);

		TranslateAnimation translateAnimationLeft = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -oldPoint, Animation.RELATIVE_TO_SELF,
				-newPoint, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		TranslateAnimation translateAnimationRight = new TranslateAnimation(Animation.RELATIVE_TO_SELF, oldPoint, Animation.RELATIVE_TO_SELF,
				newPoint, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		// Instant moves take 20 ms. A travel time below 5 gives a flat 5000 ms. Otherwise the
		// duration is travel time × distance × 1000, so 20 × 0.7 × 1000 = 14000 ms.
		if (is_dealy) {
			translateAnimationLeft.setDuration(20);
			translateAnimationRight.setDuration(20);
		} else {
			if (open_all_time < 5) {
				translateAnimationLeft.setDuration(5000);
				translateAnimationRight.setDuration(5000);
			} else {
				float delta = Math.abs(newPoint - oldPoint);

				translateAnimationLeft.setDuration((long) (open_all_time * delta * 1000));
				translateAnimationRight.setDuration((long) (delta * open_all_time * 1000));
			}
		}

		animationSetLeft.addAnimation(translateAnimationLeft);
		animationSetLeft.setFillAfter(true);
		animationSetRight.addAnimation(translateAnimationRight);
		animationSetRight.setFillAfter(true);
		img_bg_left.startAnimation(animationSetLeft);
		img_bg_right.startAnimation(animationSetRight);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_control_curtain_rf);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			eq_handle = Extras.getInt("eq_handle", 0);
		}
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		getEqData();
	}

	public void ClickOpen(View target) {
		// key_id is set before sending so that refreshFSM, which runs from the success callback,
		// knows which key it is handling.
		key_id = 1;
		CLib.onClickCtrl(EquipControlCurtainRFActivity.this, eq_handle, 1);
	}

	public void ClickStop(View target) {
		key_id = 3;
		CLib.onClickCtrl(EquipControlCurtainRFActivity.this, eq_handle, 3);
	}

	public void ClickClose(View target) {
		key_id = 2;
		CLib.onClickCtrl(EquipControlCurtainRFActivity.this, eq_handle, 2);
	}
}
