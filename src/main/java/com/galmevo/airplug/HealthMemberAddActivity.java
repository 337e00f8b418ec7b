/*
 * Form for adding a family member or editing an existing one on a device. onCreate reads the
 * device handle and action from the intent, and for action 2 init_data pre-fills the fields from
 * extras. Tapping save runs saveMenberInfo, which validates the input against limits from
 * ConfigUtils, builds a HealthMemberInfo and passes it to CLib.ClMemberConfig. CallbackHandler
 * closes the screen on HE_FM_CONFIG_OK and keeps it open with a failure toast on
 * HE_FM_CONFIG_FAIL, so the user can retry.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HealthMemberInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;

public class HealthMemberAddActivity extends BaseActivity {
	private Bundle Extras;
	/**
	 * action is copied unchanged into the member record. id_2 stays 0 unless init_data reads the
	 * "id" extra, and it becomes member.id.
	 */
	private int dev_handle, action, id_2;
	private HealthMemberInfo member;
	private TextView texv_name, texv_year, texv_moth, texv_hight, texv_weight;
	private RadioGroup group_sex;
	private CheckBox cb_current;
	private ImageView member_head;

	@Override
	public void CallbackHandler(int event, int obj_handle,
			int callback_handle) {
		Log.CLib.i(String
				.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
						event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);

		Log.Annotation.e("Recv a Handle  mesage, event = " + event);
		switch (event) {

		case CLib.HE_FM_CONFIG_OK:
			AlertToast.showAlert(this, getString(R.string.common_success));

			this.finish();
			break;
		case CLib.HE_FM_CONFIG_FAIL:

			AlertToast.showAlert(this, getString(R.string.common_fail));

			break;
		default:
			break;
		}
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {

		if (v != null) {
			switch (v.getId()) {
			case R.id.btn_member_save:
				saveMenberInfo(v);
				break;

			default:
				break;
			}
		}

	}

	@Override
	protected void initSubView() {
		texv_name = (TextView) findViewById(R.id.health_menber_name);
		group_sex = (RadioGroup) findViewById(R.id.health_sex);
		texv_year = (TextView) findViewById(R.id.health_year);
		texv_moth = (TextView) findViewById(R.id.health_moth);
		texv_hight = (TextView) findViewById(R.id.health_menber_hight);
		texv_weight = (TextView) findViewById(R.id.health_menber_weight);
		cb_current = (CheckBox) findViewById(R.id.next_menber);
		member_head = (ImageView) findViewById(R.id.menber_head);
		setSubViewOnClickListener(findViewById(R.id.btn_member_save));
	}

	/**
	 * Needs Extras to be non-null, which onCreate checks before calling it. A sex extra of 0
	 * selects man. The weight extra is in tenths, and integer division shows whole kilograms: 655
	 * shows as 65, which saving turns back into 650. A current extra of 1 ticks the checkbox.
	 */
	protected void init_data() {
		id_2 = Extras.getInt("id", 0);

		texv_name.setText(Extras.getString("name"));
		if (Extras.getInt("sex", 0) == 0) {
			group_sex.check(R.id.health_man);
			member_head.setImageResource(R.drawable.health_man);
		} else {
			group_sex.check(R.id.health_woman);
			member_head.setImageResource(R.drawable.health_woman);

		}
		texv_year.setText("" + Extras.getInt("year", 0));
		texv_moth.setText("" + Extras.getInt("moth", 0));
		texv_hight.setText("" + Extras.getInt("hight", 0));
		texv_weight.setText("" + Extras.getInt("weight", 0) / 10);
		cb_current.setChecked((Extras.getInt("current", 0) == 1) ? true : false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.health_add);
		setTitleVisibility(true);
		Extras = getIntent().getExtras();

		if (Extras != null) {
			dev_handle = Extras.getInt("handle", 0);
			action = Extras.getInt("action", 0);

			// The title uses health_add_member for action 1 and health_del_member for any other
			// action.
			setTitle((action == 1) ? getString(R.string.health_add_member)
					: getString(R.string.health_del_member));
			if (action == 2) {
				init_data();
			}
		}
		// Keeps the head image matched to the selected sex after any later change.
		group_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.health_man) {
					member_head.setImageResource(R.drawable.health_man);
				} else if (checkedId == R.id.health_woman) {
					member_head.setImageResource(R.drawable.health_woman);

				}
			}
		});

		// The name watcher is given the configured maximum user name length.
		texv_name.addTextChangedListener(
				new EditTextWatcher(
						ConfigUtils.getCLibInfo().limit.max_belter_user_name_len));
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	protected void onStart() {

		super.onStart();

	}

	@Override
	public void onStop() {

		super.onStop();
	}

	/**
	 * Checks run in order and stop at the first problem, each with its own toast: empty fields
	 * first, then number parsing, then the month, age, height and weight limits. The record is
	 * sent only when every check passes.
	 */
	protected void saveMenberInfo(View v) {
		String tmp;
		tmp = texv_name.getText().toString();

		if (tmp.isEmpty()) {
			AlertToast.showAlert(this, getString(R.string.health_enter_name));
			return;
		}
		if ((texv_year.getText().toString().isEmpty())
				|| (texv_moth.getText().toString().isEmpty())) {
			AlertToast.showAlert(this, getString(R.string.health_enter_year));

			return;
		}
		if (texv_hight.getText().toString().isEmpty()) {
			AlertToast
					.showAlert(this, getString(R.string.health_enter_hight));

			return;
		}
		if (texv_weight.getText().toString().isEmpty()) {
			AlertToast.showAlert(this, getString(R.string.health_enter_weight));

			return;
		}
		member = new HealthMemberInfo();
		member.name = tmp;
		member.action = action;
		// parseInt throws on non-numeric text or values beyond int range. Only emptiness is
		// checked above, so a parse failure is reported against the field being read.
		int err = R.string.health_enter_right_moth;
		try {
			member.bd_month = Integer
					.parseInt(texv_moth.getText().toString());
			err = R.string.health_enter_right_year;
			member.bd_year = Integer.parseInt(texv_year
					.getText().toString());
			err = R.string.health_enter_right_height;
			member.height = Integer.parseInt(texv_hight
					.getText().toString());
			err = R.string.health_enter_right_weight;
			// Weight typed in kilograms is stored in tenths, so 65 becomes 650.
			member.weight = Integer.parseInt(texv_weight
					.getText().toString()) * 10;
		} catch (NumberFormatException e) {
			AlertToast.showAlert(this, getString(err));
			return;
		}
		member.is_current = (cb_current.isChecked()) ? 1 : 0;

		int checkedId = group_sex.getCheckedRadioButtonId();
		// Any checked id other than the man button, including no selection, stores 1.
		member.sex = (checkedId == R.id.health_man) ? 0 : 1;
		member.id = id_2;
		if (member.bd_month > 12) {
			AlertToast.showAlert(this,
					getString(R.string.health_enter_right_moth));
			return;
		}

		// Age comes from the member record's get_old, after the birth year and month are set. A
		// value equal to either limit passes, because only values strictly outside the range are
		// rejected.
		int age = member.get_old();
		if ((age > ConfigUtils.getCLibInfo().limit.max_belter_user_age)
				|| (age < ConfigUtils.getCLibInfo().limit.min_belter_user_age)) {
			AlertToast.showAlert(this,
					getString(R.string.health_enter_right_year));

			return;
		}
		if ((member.height > ConfigUtils.getCLibInfo().limit.max_belter_user_height)
				|| (member.height < ConfigUtils.getCLibInfo().limit.min_belter_user_height)) {
			AlertToast.showAlert(this,
					getString(R.string.health_enter_right_height));

			return;
		}
		// weight is kept in tenths of a kilogram
		if ((member.weight > ConfigUtils.getCLibInfo().limit.max_belter_user_weight * 10)
				|| (member.weight < ConfigUtils.getCLibInfo().limit.min_belter_user_weight * 10)) {
			AlertToast.showAlert(this,
					getString(R.string.health_enter_right_weight));

			return;
		}

		// Only a request is sent here. CallbackHandler decides whether the screen closes.
		CLib.ClMemberConfig(dev_handle, member);

	}

}
