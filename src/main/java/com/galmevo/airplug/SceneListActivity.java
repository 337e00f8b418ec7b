/*
 * Shows the scenes of one device, chosen by the "handle" extra, and lets the user run scenes, add,
 * edit or delete them, and change their icons. onCreate reads the extras, gets the icon manager
 * and builds the adapter in initViews. It then calls initData, which looks up the device and
 * copies its scene array into the field the adapter reads. CallbackHandler listens for device and
 * scene events and reloads data, shows toasts or toggles the offline view. The scroll listener
 * stores the list position in scrollPos and scrollTop, and initData uses them to restore the
 * scroll after each reload.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Scene;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.UserDefinedIconManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.text.SimpleDateFormat;

public class SceneListActivity extends BaseActivity{
	/**
	 * Device handle taken from the intent extras; it stays 0 if no extras are passed.
	 */
	private int handle = 0;
	private DevInfo dev;
	/**
	 * Array the adapter reads directly; initData replaces it only when the device is online and
	 * supports scenes.
	 */
	private Scene scenes[] = null;
	private SceneAdapter scene_adapter;
	private ListView list_scene; 

	private Bundle Extras;
	private boolean ShowTitle = true;
	private RelativeLayout rel_banner_bg;
	LinearLayout env_lin;

	private RelativeLayout layout_no_content;
	private TextView text_no_content;

	private TextView text_alarm_num;
	private TextView text_alarm_msg;
	private TextView text_alarm_time;
	private ImageView image_alarm_icon;

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d H:mm:ss");

	/**
	 * First visible row and its pixel offset, saved by the scroll listener so initData can restore
	 * the same scroll position after a reload.
	 */
	private int scrollPos;
	private int scrollTop;
	private UserDefinedIconManager udiManager = null;

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Shows the list again first, so the offline or empty message from an earlier call does
		// not stay on screen.
		showLayoutNoContent(false, "");
		dev = CLib.DevLookup(handle);
		if (dev != null) {
			if (!dev.is_online) {
				showLayoutNoContent(true, getString(R.string.sys_dev_offline));
				// Returns before the scene array is touched, so an offline device keeps showing
				// the offline message rather than the no-scene message.
				return;
			}
			if (dev.has_scene) {
				scenes = dev.scenes;
				// Restores the saved scroll position before the adapter refreshes, so a reload
				// triggered by a callback does not jump back to the top.
				list_scene.setSelectionFromTop(scrollPos, scrollTop);
				scene_adapter.notifyDataSetChanged();
			}
		}
		// If the device is missing or has no scene support, scenes keeps whatever an earlier call
		// stored, so this message shows only when no non-empty array has been loaded.
		if (scenes == null || scenes.length <= 0) {
			showLayoutNoContent(true, getString(R.string.info_no_scene));
		}
	}
	/**
	 * 初始化Views
	 */
	private void initViews()
	{
		// onCreate sets this banner's visibility again afterwards, depending on ShowTitle.
		rel_banner_bg.setVisibility(View.VISIBLE);
		list_scene.setBackgroundResource(R.drawable.com_bank_bg);
		list_scene.setDivider(null);
		scene_adapter = new SceneAdapter(this);
		list_scene.setAdapter(scene_adapter);

		list_scene.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// scrollPos changes only once scrolling stops. scrollTop is the top of the first
				// child, which is negative when that row is partly scrolled off; for example, -30
				// restores the row 30 pixels above the list top.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					scrollPos = list_scene.getFirstVisiblePosition();
				}

				if (scenes != null) {
					View v = list_scene.getChildAt(0);
					scrollTop = (v == null) ? 0 : v.getTop();
				}
			}

		});

	}


	/**
	 * 设置添加按钮
	 */
	private void setAddButton() {
		// The add button runs its checks in order: device present, device online, room under the
		// configured scene limit, then scene support. Each failure shows its own toast.
		addTitleButton(R.drawable.controls_com_add_button_selector, new View.OnClickListener(){
			public void onClick(View v) {
				if (dev != null) {
					if (!dev.is_online) {
						AlertToast.showAlert(SceneListActivity.this, getString(R.string.sys_dev_offline));
					} else {
						// A null scene array counts as having room. With a limit of 8 and 8 scenes
						// the check fails and the over-maximum toast is shown.
						if(dev.scenes == null || dev.scenes.length < ConfigUtils.getCLibInfo().limit.max_scene){
							if (dev.has_scene) {
								Intent intent = new Intent(SceneListActivity.this,SceneEditActivity.class);
								Bundle bundle = new Bundle();
								bundle.putInt("handle", handle);
								// scene_action 1 asks the edit screen to add a scene;
								// ModToSceneEdit sends 2 to modify one.
								bundle.putInt("scene_action", 1);//添加
								intent.putExtras(bundle);
								startActivity(intent);
							} else {
								AlertToast.showAlert(SceneListActivity.this, getString(R.string.scene_not_supprt));
							}
						} else {
							AlertToast.showAlert(SceneListActivity.this, getString(R.string.scene_over_max));
						}
					}
				}
			}
		});
	}
	/**
	 * 显示当前设备的告警信息
	 */
	private void showAlarmMsg() {
		// Hides all four alarm views first, so a device with no unread logs ends up showing none
		// of them.
		image_alarm_icon.setVisibility(View.GONE);
		text_alarm_num.setVisibility(View.GONE);
		text_alarm_msg.setVisibility(View.GONE);
		text_alarm_time.setVisibility(View.GONE);
		if (dev == null || dev.unreadLogs <= 0) {
			return;
		}

		image_alarm_icon.setVisibility(View.VISIBLE);
		text_alarm_num.setVisibility(View.VISIBLE);
		// The count is capped for display: 5 shows "5" and 150 shows "99+". The leading "" turns
		// the mixed String or int result into text.
		text_alarm_num.setText(""+(dev.unreadLogs > 99 ? "99+" : dev.unreadLogs));

	}
	/**
	 * 展示提示信息
	 * @param msg 提示
	 */
	private void showEventInfo(String msg) {
		AlertToast.showAlert(this,msg);
	}

	/**
	 * 设置没有场景内容时的显示
	 * @param is_show_no_content true显示 false不显示
	 */
	private void showLayoutNoContent(boolean is_show_no_content, String text) {
		// When the message is shown, a null text keeps the message already set. When it is hidden,
		// text is ignored.
		if (is_show_no_content) {
			list_scene.setVisibility(View.GONE);
			layout_no_content.setVisibility(View.VISIBLE);
			if (text != null) {
				text_no_content.setText(text);
			}
		} else {
			list_scene.setVisibility(View.VISIBLE);
			layout_no_content.setVisibility(View.GONE);
		}
	}


	private class SceneAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;

		private final Context mContext;

		private SceneAdapter(Context ctx) {
			mContext = ctx;
			mInflater = LayoutInflater.from(mContext);
		}

		/**
		 * A tap either offers to add events to an empty scene or asks for confirmation before
		 * running it.
		 */
		private void addClickListener(final ViewHolder holder,final int position,final Scene s)
		{
			holder.bar.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if (s!=null)
					{
						// A scene with no events is not run. The dialog offers to open the edit
						// screen instead.
						if (s.event_count == 0) {
							showNoEventDialog(s);
							return;
						}
						CustomDialog cus_dialog = new CustomDialog(SceneListActivity.this);
						String msg = getString(R.string.scene_exe_info);
						cus_dialog.setMessage(msg).setCancelable(true).
						setPositiveButton(getString(R.string.scene_exe_info_ok), new CustomDialogInterface.OnClickListener()  {
							public void onClick(CustomDialogInterface dialog, int id,CharSequence label) {
								// Only an immediate error code is reported here. The toasts for
								// success or failure arrive later through the SE_SCENE_EXEC_OK and
								// SE_SCENE_EXEC_FAIL cases in CallbackHandler.
								int rs = CLib.ClSceneExec(s.scene_handle);
								if(rs != CLib.RS_OK){
									CLib.showRSErro(SceneListActivity.this, rs);
								}
								dialog.dismiss();
							}

						}).setNegativeButton(getString(R.string.common_cancle), null).show();
					}
				}
			});
		}

		private void showNoEventDialog(final Scene s) {
			CustomDialog cus_dialog = new CustomDialog(SceneListActivity.this);
			String msg = getString(R.string.scene_exe_noevent_msg);
			cus_dialog.setMessage(msg).setTitle(getString(R.string.scene_exe_noevent_title))
			.setCancelable(true).setPositiveButton(getString(R.string.common_add), 
					new CustomDialogInterface.OnClickListener()  {
				public void onClick(CustomDialogInterface dialog, int id,CharSequence label) {
					ModToSceneEdit(s);
					dialog.dismiss();
				}
			}).setNegativeButton(getString(R.string.common_cancle), null).show();
		}

		private void addLongClickListener(final ViewHolder holder,final int position,final Scene s)
		{
			holder.bar.setOnLongClickListener(new View.OnLongClickListener()  {

				public boolean onLongClick(View v) {

					// If the login type check fails, the long press is still consumed, so no menu
					// opens and no click follows.
					if (!DevInfo.checkLoginType(handle, SceneListActivity.this, getBaseContext())) {
						return true;
					}

					if (udiManager != null) {
						ImageView img = (ImageView) v.findViewById(R.id.img_list_defualt);
						// Records this row's image and scene in the icon manager, so later
						// custom-icon, restore or delete actions and onActivityResult apply to
						// this scene.
						udiManager.setCurrentTask(img, s);
					}

					String title = s.scene_name;
					String[] selects;
					// 内置场景不提供删除项
					if (s.img_resv >= 1 && s.img_resv <= 4) {
						selects = new String[] { 
								getString(R.string.scene_action_edit),
								getString(R.string.custom_icon),
								getString(R.string.restore_icon)
						};
					} else {
						selects = new String[] { 
								getString(R.string.scene_action_edit),
								getString(R.string.scene_action_del),
								getString(R.string.custom_icon),
								getString(R.string.restore_icon)
						};
					}
					new CustomDialog(SceneListActivity.this)
					.setTitle(title).setCancelable(true).setItems(selects, 
							new CustomDialogInterface.OnClickListener()  {
						public void onClick(CustomDialogInterface dialog, int id,CharSequence s2) {
							// The chosen item is matched by its label text, not by id, so the four
							// labels must be different strings.
							if(s2.equals(getString(R.string.scene_action_edit)))
							{
								ModToSceneEdit(s);
							}
							else if (s2.equals(getString(R.string.scene_action_del)))
							{
								// Checks the login type again before deleting, because time may
								// have passed since the menu opened.
								if (!DevInfo.checkLoginType(handle, SceneListActivity.this, getBaseContext())) {
									return;
								}
								// The delete result arrives later through SE_SCENE_DEL_OK or
								// SE_SCENE_DEL_FAIL; only an immediate error code is shown here.
								int rs = CLib.ClSceneDel(s.scene_handle);
								if(rs != CLib.RS_OK){
									CLib.showRSErro(SceneListActivity.this, rs);
								}
								
								if (udiManager != null) {
									udiManager.deleteIcon(s);
								}
							} else if (s2.equals(getString(R.string.custom_icon))) {
								if (udiManager != null) {
									udiManager.setIcon(SceneListActivity.this, false);
								}
							} else if (s2.equals(getString(R.string.restore_icon))) {
								if (udiManager != null) {
									udiManager.restoreIcon();
								}
							}
							dialog.dismiss();
						}
					}).show();

					// Returns true, so the long press is marked as used up and the row's click
					// listener does not also fire.
					return true;
				}});
		}



		@Override
		public int getCount() {
			return (scenes == null) ? 0 : scenes.length;
		}

		@Override
		public Object getItem(int position) {
			// Reads the array directly; getCount returns 0 while scenes is null, so the list asks
			// for no items then.
			return scenes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			// Inflates and caches the row's views only when no recycled row is available;
			// otherwise the holder stored in the tag is reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.liststyle_main, null);
				holder = new ViewHolder();
				holder.bar = convertView.findViewById(R.id.rel_list_defualt);
				holder.img = (ImageView) convertView.findViewById(R.id.img_list_defualt);
				holder.txt_desp_line1 = (TextView)convertView.findViewById(R.id.txt_list_defualt_desp1);
				holder.txt_desp_line2 = (TextView)convertView.findViewById(R.id.txt_list_defualt_desp2);
				holder.img_choose = (ImageView)convertView.findViewById(R.id.img_item_choose);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Scene s = (Scene) scenes[position];
			// A check mark shows on the scene that was executed last; it is hidden explicitly
			// because a recycled row may still show it.
			if(s.last_executed){
				holder.img_choose.setVisibility(View.VISIBLE);
			}else{
				holder.img_choose.setVisibility(View.GONE);
			}
			if (udiManager != null) {
				udiManager.setHolderImage(holder.img, s);
			} else {
				// Without an icon manager, the default image is chosen from img_resv.
				holder.img.setImageResource(Scene.getDefaultSceneImg(s.img_resv));
			}
			holder.txt_desp_line1.setText(s.scene_name);
			// Listeners are set again on every bind, because a recycled row may now hold a
			// different scene.
			addClickListener(holder,position,s);
			addLongClickListener(holder,position,s);

			return convertView;
		}
	}

	public class ViewHolder {
		View bar;
		ImageView img;
		ImageView img_choose;
		TextView txt_desp_line1;
		TextView txt_desp_line2;
	}

	/**
	 * 编辑指定场景
	 * @param s 场景
	 */
	public void ModToSceneEdit(Scene s)
	{		
		Intent intent = new Intent(SceneListActivity.this, SceneEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		bundle.putInt("scence_handle", s.scene_handle);
		bundle.putInt("scene_action", 2);//修改
		bundle.putInt("img_resv", s.img_resv);
		intent.putExtras(bundle);
		startActivity(intent);
	}


	/**
	 * 添加场景编辑界面
	 */
	public void AddToSceneEdit()
	{
		if (!DevInfo.checkLoginType(handle, this, getBaseContext())) {
			return;
		}
		Intent intent = new Intent(SceneListActivity.this,SceneEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		bundle.putInt("scene_action", 1);//添加
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void onClickAlarm() {
		Intent intent = new Intent();
		intent.setClass(SceneListActivity.this, AlarmLogDetailListActivity.class);
		intent.putExtra("handle", handle);
		startActivity(intent);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		// The alert area is registered in initSubView through setSubViewOnClickListener, so its
		// taps arrive here and open the alarm log.
		if (v.getId() == R.id.RelativeLayout_page_list_alert) {
			onClickAlarm();
		}
	}
	@Override
	protected void initSubView() {
		super.initSubView();

		rel_banner_bg = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list);
		list_scene = (ListView)findViewById(R.id.list);

		env_lin = (LinearLayout)findViewById(R.id.LinearLayout_page_equipment_list_envinfo);

		layout_no_content = (RelativeLayout)findViewById(R.id.RelativeLayout_page_list_no_content);
		text_no_content = (TextView)findViewById(R.id.TextView_page_list_no_content);

		text_alarm_num = (TextView)findViewById(R.id.TextView_page_list_alarm_num);
		text_alarm_msg = (TextView)findViewById(R.id.TextView_page_list_alert_text);
		text_alarm_time = (TextView)findViewById(R.id.TextView_page_list_alert_time);
		image_alarm_icon = (ImageView)findViewById(R.id.ImageView_page_list_alert);

		View view = findViewById(R.id.RelativeLayout_page_list_alert);
		setSubViewOnClickListener(view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to the icon manager, so icon picking started from the long-press
		// menu can be completed.
		if (udiManager != null) {
			udiManager.setIconResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);
		this.setTitleVisibility(false);
		Extras = getIntent().getExtras();
		if (Extras != null) {
			// Without extras, handle stays 0 and ShowTitle stays true.
			handle = Extras.getInt("handle",0); 
			ShowTitle = Extras.getBoolean ("ShowTitle", true); 
		}
		
		udiManager = UserDefinedIconManager.getInstance(this, handle);
		
		// initViews must run before initData, which uses list_scene and scene_adapter.
		initViews();
		setTitleVisibility(ShowTitle);
		setTitle(getString(R.string.tab_scene));
		// The banner is hidden when the title bar is shown, and shown when the title is hidden.
		if(ShowTitle){
			rel_banner_bg.setVisibility(View.GONE);
		}else{
			rel_banner_bg.setVisibility(View.VISIBLE);
		}

		initData();
		// The add button is added only if the device was found and supported scenes when the
		// screen was created; later callbacks do not add it.
		if(dev != null && dev.has_scene)
		{
			setAddButton();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (dev != null) {
			// Refreshes the environment banner on every resume, using the device found by the last
			// lookup.
			initEnvInfo(rel_banner_bg, env_lin, handle, MyUtils.FormatSn(dev.sn), dev.vendor_id);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the alarm views each time the screen becomes visible.
		showAlarmMsg();

	}

	@Override 
	public  void CallbackHandler(int action, int para1, int para2)
	{
		// Online and offline only toggle the list and message views. Info and scene-change events
		// reload through initData, and the other scene events only show a result toast.
		super.CallbackHandler(action, para1, para2);
		switch (action) {
		case CLib.UE_LOGIN_OFFLINE:
			//设备离线
			showLayoutNoContent(true, getString(R.string.sys_dev_offline));
			break;
		case CLib.UE_LOGIN_ONLINE:
			showLayoutNoContent(false, "");
			break;
		case CLib.UE_INFO_MODIFY:
			initData();
			break;
		case CLib.UE_ENV_MON_MODIFY:
			// Looks up the device again so the banner uses its current serial number and vendor
			// id.
			dev = CLib.DevLookup(handle);
			if (dev != null) {
				initEnvInfo(rel_banner_bg, env_lin, handle, MyUtils.FormatSn(dev.sn), dev.vendor_id);
			}
			break;
		case CLib.NE_ALARM_LOG:
			showAlarmMsg();
			break;
		case CLib.SE_SCENE_INFO_HAS_CHANGED:
			initData();
			break;
		case CLib.SE_SCENE_ADD_OK:
			showEventInfo(getString(R.string.scene_addok));
			break;
		case CLib.SE_SCENE_ADD_FAIL:
			showEventInfo(getString(R.string.scene_addfail));
			break;
		case CLib.SE_SCENE_DEL_OK:
			showEventInfo(getString(R.string.scene_delok));
			break;
		case CLib.SE_SCENE_DEL_FAIL:
			showEventInfo(getString(R.string.scene_delfail));
			break;
		case CLib.SE_SCENE_CHANGE_OK:
			showEventInfo(getString(R.string.scene_modok));
			break;
		case CLib.SE_SCENE_CHANGE_FAIL:
			showEventInfo(getString(R.string.scene_modfail));
			break;
		case CLib.SE_SCENE_EXEC_OK:
			showEventInfo(getString(R.string.scene_execok));
			break;
		case CLib.SE_SCENE_EXEC_FAIL:
			showEventInfo(getString(R.string.scene_execfail));
			break;
		default:
			break;
		}
	}



}
