/*
 * Lists one family member's stored health measurements of a single kind and rates each value.
 * onCreate reads the device handle, member id, measurement type and the member's height, sex and
 * age from the intent, then sends a HealthMeasureQuery through CLib. When CallbackHandler gets
 * HE_MEASURE_QUERY_OK, getMeasureData pulls the record array and getListData keeps the records
 * whose hdt equals type. AreaListAdapter then draws those records with colored HTML ratings from
 * the get*Lev helpers. A long press offers deletion, and a successful delete re-sends the same
 * query so the list is rebuilt.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HealthMeasureData;
import com.ixnezo.clib.HealthMeasureQuery;
import com.ixnezo.clib.Timer;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;

public class HealthMeasurDataActivity extends BaseActivity {
	private Bundle Extras;
	/**
	 * dev_handle comes from the "handle" extra and is the first argument of every CLib call in
	 * this class.
	 */
	private int dev_handle, handle;
	/**
	 * Holds only records of the selected type. getListData replaces it with a new list, and both
	 * the adapter and the delete dialog read it by row position.
	 */
	private ArrayList<HealthMeasureData> measure_list;
	private String name;
	/**
	 * Kept so that HE_MEASURE_DEL_OK can re-run exactly the query sent in onCreate.
	 */
	private HealthMeasureQuery query;
	/**
	 * Measurement kind, compared against each record's hdt. It decides which records are kept,
	 * which row layout is inflated and which rating helpers run.
	 */
	private int type;
	private AreaListAdapter myAreaAdapter;
	ListView list;
	HealthMeasureData[] measure_data;
	LinearLayout env_lin;
	private int member_id;
	private RelativeLayout layout_no_content, layout_title_bg;
	private TextView text_no_content;
	/**
	 * height, is_man and age come from the intent and are read only by getWeightLev and getFatLev.
	 */
	int height = 0;
	boolean is_man = false;
	int age = 0;

	/**
	 * Rates body-fat percent by sex and age band and returns an HTML label: orange below the lower
	 * bound, red above the obese bound, orange above the overweight bound, green otherwise. The
	 * bands are age > 60, > 40 and > 18. For age 18 or below no branch matches and the empty
	 * string is returned. Example: a woman aged 30 with 36.5 is above 35 but not above 40, so the
	 * label is orange.
	 */
	private String getFatLev(float data) {
		String level = "";
		if (!is_man) {
			if (age > 60) {
				if (data < 22) {
					level = "<font color='#ffa200'>偏瘦</font>";
				} else if (data > 42) {
					level = "<font color='red'>肥胖</font>";
				} else if (data > 37) {
					level = "<font color='#ffa200'>偏胖</font>";
				} else {
					level = "<font color='green'>健康</font>";
				}
			} else if (age > 40) {
				if (data < 21) {
					level = "<font color='#ffa200'>偏瘦</font>";
				} else if (data > 41) {
					level = "<font color='red'>肥胖</font>";
				} else if (data > 36) {
					level = "<font color='#ffa200'>偏胖</font>";
				} else {
					level = "<font color='green'>健康</font>";
				}

			} else if (age > 18) {
				if (data < 20) {
					level = "<font color='#ffa200'>偏瘦</font>";
				} else if (data > 40) {
					level = "<font color='red'>肥胖</font>";
				} else if (data > 35) {
					level = "<font color='#ffa200'>偏胖</font>";
				} else {
					level = "<font color='green'>健康</font>";
				}

			}
		}

		else {
			// Men get lower bounds than women in the same band. For example, at age 50 a man is
			// orange below 11, red above 28 and orange above 23.
			if (age > 60) {
				if (data < 13) {
					level = "<font color='#ffa200'>偏瘦</font>";
				} else if (data > 30) {
					level = "<font color='red'>肥胖</font>";
				} else if (data > 25) {
					level = "<font color='#ffa200'>偏胖</font>";
				} else {
					level = "<font color='green'>健康</font>";
				}

			} else if (age > 40) {
				if (data < 11) {
					level = "<font color='#ffa200'>偏瘦</font>";
				} else if (data > 28) {
					level = "<font color='red'>肥胖</font>";
				} else if (data > 23) {
					level = "<font color='#ffa200'>偏胖</font>";
				} else {
					level = "<font color='green'>健康</font>";
				}
			} else if (age > 18) {
				if (data < 10) {
					level = "<font color='#ffa200'>偏瘦</font>";
				} else if (data > 27) {
					level = "<font color='red'>肥胖</font>";
				} else if (data > 22) {
					level = "<font color='#ffa200'>偏胖</font>";
				} else {
					level = "<font color='green'>健康</font>";
				}
			}
		}
		return level;
	}

	/**
	 * Three-way rating where above 90 or below 60 gives an orange label and anything in between is
	 * green. The adapter applies it to pressure_low.
	 */
	private String getHigPressLev(float data) {
		String level = "";
		if (data > 90) {
			level = "<font color='#ffa200'>偏高</font>";
		} else if (data < 60) {
			level = "<font color='#ffa200'>偏低</font>";
		} else {
			level = "<font color='green'>正常</font>";
		}
		return level;
	}

	/**
	 * Same scheme with a 90 to 140 normal band, applied by the adapter to pressure_high.
	 */
	private String getLowPressLev(float data) {
		String level = "";
		if (data > 140) {
			level = "<font color='#ffa200'>偏高</font>";
		} else if (data < 90) {
			level = "<font color='#ffa200'>偏低</font>";
		} else {
			level = "<font color='green'>正常</font>";
		}
		return level;
	}

	/**
	 * Same scheme with a 60 to 85 normal band, applied to the blood_oxygen value after division by
	 * 10.
	 */
	private String getOxgnLev(float data) {
		String level = "";
		if (data > 85) {
			level = "<font color='#ffa200'>偏高</font>";
		} else if (data < 60) {
			level = "<font color='#ffa200'>偏低</font>";
		} else {
			level = "<font color='green'>正常</font>";
		}
		return level;
	}

	/**
	 * Same scheme with a 60 to 100 normal band, applied to the plus value.
	 */
	private String getPlugLev(float data) {
		String level = "";
		if (data > 100) {
			level = "<font color='#ffa200'>偏高</font>";
		} else if (data < 60) {
			level = "<font color='#ffa200'>偏低</font>";
		} else {
			level = "<font color='green'>正常</font>";
		}
		return level;
	}

	/**
	 * Normal band is 3.9 to 6.1 for blood sugar in mmol/L. For example, a stored 58 becomes 5.8
	 * and is green.
	 */
	private String getSugarLev(float data) {
		String level = "";
		if (data > 6.1) {
			level = "<font color='#ffa200'>偏高</font>";
		} else if (data < 3.9) {
			level = "<font color='#ffa200'>偏低</font>";
		} else {
			level = "<font color='green'>正常</font>";
		}
		return level;
	}

	/**
	 * Visceral fat has no low case: above 10 is orange with one label, above 5 is orange with
	 * another, and anything else is green.
	 */
	private String getVFatLev(float data) {
		String level = "";
		if (data > 10) {
			level = "<font color='#ffa200'>高</font>";
		} else if (data > 5) {
			level = "<font color='#ffa200'>偏高</font>";
		} else {
			level = "<font color='green'>正常</font>";
		}
		return level;
	}

	/**
	 * Computes BMI from kilograms and height in centimetres as 10000 * kg / cm². Example: 70 kg at
	 * 175 cm gives 700000 / 30625 ≈ 22.86, which is at least 18.5 and below 24, so the label is
	 * green. Thresholds are checked from the top, so a value of 28 or more is labelled before the
	 * 24 test.
	 */
	private String getWeightLev(float data) {
		String level = "";
		float bmi = 10000 * data / (height * height);
		if (bmi >= 28) {
			level = "<font color='red'>肥胖</font>";
		} else if (bmi >= 24) {
			level = "<font color='#ffa200'>偏胖</font>";
		} else if (bmi < 18.5) {
			level = "<font color='#ffa200'>偏瘦</font>";
		} else {
			level = "<font color='green'>健康</font>";
		}
		return level;
	}

	/**
	 * Adapter over measure_list whose row layout and content depend on the activity-wide type.
	 * Every row in one list therefore shares a layout, and a recycled view can reuse the
	 * ViewHolder stored in its tag.
	 */
	private class AreaListAdapter extends BaseAdapter {

		private final Context mContext;
		private final LayoutInflater mInflater;

		/**
		 * Child views are looked up once per inflated row. An id missing from the inflated layout
		 * leaves its field null.
		 */
		public class ViewHolder {
			RelativeLayout bar;
			TextView txt_right_defualt_state, title, txt_desp_line2,
					txt_desp_line3;
			ImageView img;

			public void initChildViewHolder(View v) {
				if (v != null) {
					bar = (RelativeLayout) v.findViewById(R.id.rel_list_defualt);
					title = (TextView) v.findViewById(R.id.txt_list_defualt_desp1);
					img = (ImageView) v.findViewById(R.id.img_list_defualt);
					txt_desp_line2 = (TextView) v
							.findViewById(R.id.txt_list_defualt_desp2);
					txt_desp_line3 = (TextView) v
							.findViewById(R.id.txt_list_defualt_desp3);
					txt_right_defualt_state = (TextView) v
							.findViewById(R.id.txt_list_defualt_state);
				}
			}

		}

		private AreaListAdapter(Context context) {
			super();

			this.mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		/**
		 * Runs on every getView call and replaces the row's previous listener, so a recycled row
		 * always deletes the record at its current position. The dialog has a single item, so any
		 * click deletes. It calls ClMeasureDelete with the record's fm_id and hdt and passes mtime
		 * as both of the last two arguments. CallbackHandler handles the resulting
		 * HE_MEASURE_DEL_OK or HE_MEASURE_DEL_FAIL event.
		 */
		private void addLongClickListener(final ViewHolder viewHolder,
				final int position) {
			viewHolder.bar.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					new CustomDialog(HealthMeasurDataActivity.this)
							.setTitle(getString(R.string.health_do_data))
							.setCancelable(true)
							.setItems(
									new String[] { getString(R.string.health_del_data) },
									new CustomDialogInterface.OnClickListener() {

										@Override
										public void onClick(
												CustomDialogInterface dialog,
												int which, CharSequence text) {

											HealthMeasureData data = measure_list
													.get(position);
											CLib.ClMeasureDelete(dev_handle,
													data.fm_id, data.hdt,
													data.mtime, data.mtime);

										}
									}).show();
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
		}

		@Override
		public int getCount() {

			// measure_list is null until the first getListData, so the list has no rows before
			// then.
			return (measure_list == null) ? 0 : measure_list.size();
		}

		@Override
		public Object getItem(int position) {

			return measure_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {

			ViewHolder holder = null;
			// Record values are integers in tenths and are divided by 10 as floats for display and
			// rating. For example, a weight of 655 shows "65.5 kg".
			HealthMeasureData data = measure_list.get(position);
			String state = "";
			// 1: weight, 5: blood sugar, 6: blood oxygen, 2: body fat, 3: blood pressure
			if (type == 1
					|| type == 5
					|| type == 6) {

				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.liststyle_main,
							null);

					holder = new ViewHolder();
					holder.initChildViewHolder(convertView);

					convertView.setTag(holder);

				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// The three simple types differ only in the title text and the rating helper. The
				// date line and the state column are filled the same way for all of them.
				if (type == 1) {
					holder.title.setText("  " + (float) data.weight / 10
							+ " kg");
					state = getWeightLev((float) data.weight / 10);

				} else if (type == 6) {

					holder.title.setText("  " + (float) data.blood_oxygen / 10
							+ " %");
					state = getOxgnLev((float) data.blood_oxygen / 10);

				} else if (type == 5) {
					holder.title.setText("  " + (float) data.blood_sugar / 10
							+ " mmol/L");
					state = getSugarLev((float) data.blood_sugar / 10);

				}
				holder.txt_desp_line2.setText("  "
						+ Timer.getTime(data.mtime, "yyyy-M-d H:mm", mContext));
				holder.txt_desp_line2.setVisibility(View.VISIBLE);
				holder.txt_right_defualt_state.setVisibility(View.VISIBLE);
				// The simple layout hides its image and shows the rating at the right.
				holder.img.setVisibility(View.GONE);
				holder.txt_right_defualt_state.setText(Html.fromHtml(state));

			} else if (type == 2) {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.liststyle_fat_info,
							null);

					holder = new ViewHolder();
					holder.initChildViewHolder(convertView);

					convertView.setTag(holder);

				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Two ratings are joined by three <br /> tags. Html.fromHtml turns the tags into
				// line breaks and applies the font colors.
				state = getFatLev((float) data.fat / 10)
						+ "<br /><br /><br />"
						+ getVFatLev((float) data.visual_fat / 10);

				holder.title.setText(" "
						+ Timer.getTime(data.mtime, "yyyy-M-d H:mm", mContext));
				// Shows fat %, water %, muscle kg and visceral fat on four lines, each divided by
				// 10.
				holder.txt_desp_line2.setText("  "
						+ getString(R.string.health_fat_unit) + "："
						+ (float) data.fat / 10 + " %\n  "
						+ getString(R.string.health_water_unit) + ":"
						+ (float) data.water / 10 + "%\n  "
						+ getString(R.string.health_muscle_unit) + ":"
						+ (float) data.muscle / 10 + "kg\n  "
						+ getString(R.string.health_v_fat_unit) + ":"
						+ (float) data.visual_fat / 10);

				holder.txt_desp_line2.setVisibility(View.VISIBLE);
				holder.txt_right_defualt_state.setText(Html.fromHtml(state));

			} else if (type == 3) {
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.liststyle_fat_info,
							null);

					holder = new ViewHolder();
					holder.initChildViewHolder(convertView);

					convertView.setTag(holder);

				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// Three ratings, one per line: pressure_low against 60 to 90, pressure_high
				// against 90 to 140, and plus against 60 to 100.
				state = getHigPressLev((float) data.pressure_low / 10) + "<br />"
						+ getLowPressLev((float) data.pressure_high / 10) + "<br />"
						+ getPlugLev((float) data.plus / 10);
				holder.title.setText(" "
						+ Timer.getTime(data.mtime, "yyyy-M-d H:mm", mContext));
				holder.txt_desp_line2.setText("  "
						+ getString(R.string.health_h_press_unit) + "："
						+ (float) data.pressure_low / 10 + " mmHg\n  "
						+ getString(R.string.health_l_press_unit) + ":"
						+ (float) data.pressure_high / 10 + "mmHg\n  "
						+ getString(R.string.health_plus_unit) + ":"
						+ data.plus / 10
						+ getString(R.string.health_plus_num));
				holder.txt_desp_line2.setVisibility(View.VISIBLE);
				holder.txt_right_defualt_state.setText(Html.fromHtml(state));

			}
			addLongClickListener(holder, position);

			return convertView;
		}
	}

	/**
	 * Switches between the list and the no-content panel. A null text leaves the panel's current
	 * text unchanged.
	 */
	private void showLayoutNoContent(boolean show, String text) {
		if (show) {
			list.setVisibility(View.GONE);
			layout_no_content.setVisibility(View.VISIBLE);
			if (text != null) {
				text_no_content.setText(text);
			}
		} else {
			list.setVisibility(View.VISIBLE);
			layout_no_content.setVisibility(View.GONE);
		}
	}

	/**
	 * Logs the event and lets BaseActivity handle it first. It then reacts to measurement events:
	 * a query result loads and shows the records, and a failed query or delete shows a failure
	 * toast.
	 */
	@Override
	protected void CallbackHandler(int event, int obj_handle,
			int callback_handle) {

		Log.CLib.i(String
				.format("Recv message, event=%d, obj_handle=0x%08x, callback_handle=%d",
						event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);

		Log.Annotation.e("Recv a mesage, event = " + event);
		switch (event) {

		case CLib.HE_MEASURE_QUERY_OK:

			getMeasureData();

			break;
		case CLib.HE_MEASURE_QUERY_FAIL:
		case CLib.HE_MEASURE_DEL_FAIL:
			AlertToast.showAlert(this, getString(R.string.common_fail));
			break;
		case CLib.HE_MEASURE_DEL_OK:
			// query again so the list reflects the change
			CLib.ClMeasureQuery(dev_handle, query);
			AlertToast.showAlert(this, getString(R.string.common_success));
			break;

		default:
			break;
		}

	}

	protected void getMenberInfo() {
	}

	/**
	 * Fetches the device's current record array. A null array leaves the list as it was.
	 */
	protected void getMeasureData() {

		measure_data = CLib.ClMeasureListGet(dev_handle);

		if (measure_data != null) {
			getListData(measure_data);
			myAreaAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Builds a fresh measure_list on every call, so repeated query results never pile up. Only
	 * records whose hdt equals type are kept. A null array or no matching record shows the
	 * no-content panel and returns early. Example: for type 3, an array with two weight records
	 * and one pressure record yields a one-row list.
	 */
	protected void getListData(HealthMeasureData[] measure_data2) {
		measure_list = new ArrayList<HealthMeasureData>();
		if (measure_data2 == null) {
			showLayoutNoContent(true, null);

			return;
		}
		for (int i = 0; i < measure_data2.length; i++) {
			HealthMeasureData item = measure_data2[i];
			if (item.hdt == type) {
				measure_list.add(item);
			}
		}
		if (measure_list == null || measure_list.size() == 0) {
			showLayoutNoContent(true, null);

			return;
		}
		{

			myAreaAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void initSubView() {
		list = (ListView) findViewById(R.id.list);

		env_lin = (LinearLayout) findViewById(R.id.LinearLayout_page_equipment_list_envinfo);
		layout_no_content = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list_no_content);
		text_no_content = (TextView) findViewById(R.id.TextView_page_list_no_content);

		layout_title_bg = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list);
	}

	/**
	 * The query, the adapter and all member data are set up only when extras exist. Without
	 * extras, type stays 0 and no adapter is attached.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.page_list);
		setTitleVisibility(true);
		Extras = getIntent().getExtras();

		if (Extras != null) {
			dev_handle = Extras.getInt("handle", 0);

			member_id = Extras.getInt("id", 0);
			name = Extras.getString("name");
			type = Extras.getInt("type", 0);
			// height, sex and age must be read before any row is drawn, because the weight and fat
			// ratings depend on them.
			height = Extras.getInt("height", 0);
			is_man = Extras.getBoolean("sex");
			age = Extras.getInt("age");
			layout_title_bg.setVisibility(View.GONE);
			query = new HealthMeasureQuery();
			query.fm_id = member_id;
			query.hdt = type;
			// Asks for this member's records of this type. getListData still filters the returned
			// array by hdt.
			CLib.ClMeasureQuery(dev_handle, query);
			myAreaAdapter = new AreaListAdapter(this);
			list.setAdapter(myAreaAdapter);

		}
		setTitle(name);
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onStart() {

		super.onStart();
		getMenberInfo();
	}

	@Override
	public void onStop() {

		super.onStop();
	}

}
