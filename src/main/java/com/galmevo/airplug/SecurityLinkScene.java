/*
 * Lists the device's scenes with a checkbox each and records which scene is linked to an alarm
 * equipment item. onCreate reads the device and equipment handles from the intent extras and
 * builds the list. initData then loads the scenes from the device and the linked scene id from the
 * equipment's alarm info. A row is checked when its scene_handle equals scene_id. Ticking a box
 * links that scene with CLib.ClEqLinkageSceneSet, clearing a box unlinks with
 * CLib.ClEqLinkageSceneDel, and every library callback reruns initData.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AlarmInfo;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Equipment;
import com.ixnezo.clib.Scene;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.UserDefinedIconManager;
import com.ixnezo.view.AlertToast;

public class SecurityLinkScene extends BaseActivity
{
	private int handle = 0;
	/**
	 * Scenes of the device, refreshed from dev.scenes on each initData. The field stays null until
	 * a device is found, and getCount then reports zero rows.
	 */
	private Scene[] scenes = null;
	private ListView list_scene;
	RelativeLayout air_tip;
	private SceneAdapter scene_adapter;
	private DevInfo dev;
	private UserDefinedIconManager udiManager;

	/**
	 * Handle of the scene linked to the equipment, or 0 after unlinking. It is compared with each
	 * scene's scene_handle to decide which rows are checked.
	 */
	private int scene_id;
	private int eq_handle;
	private Bundle Extras;
	
	//场景列表
	private void initData()
	{
		// Scenes and the adapter are refreshed before the equipment lookup, so a missing equipment
		// still leaves the scene list shown, with scene_id kept as it was.
		dev = CLib.DevLookup(handle);
		if (dev != null)
		{
			scenes = dev.scenes;
			scene_adapter.notifyDataSetChanged();
		}
		
		Equipment eq = (Equipment) CLib.ObjLookupByHandle(eq_handle);
		// A missing equipment or missing alarm info shows a toast and leaves scene_id unchanged.
		if (eq == null)
		{
			AlertToast.showAlert(this, getString(R.string.alarm_not_found));
		} else
		{
			AlarmInfo info = eq.alarm_info;
			if (info == null)
			{
				AlertToast.showAlert(this, getString(R.string.alarm_not_found));
			} else
			{
				//读取已关联的场景id
				scene_id = info.scene;
			}
		}

	}

	private void initViews()
	{
		RelativeLayout page = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list);
		page.setVisibility(View.VISIBLE);
		list_scene = (ListView) findViewById(R.id.list);

		list_scene.setBackgroundResource(R.drawable.com_bank_bg);
		list_scene.setDivider(null);

		// initData calls notifyDataSetChanged on this adapter, so initViews must run before
		// initData in onCreate.
		scene_adapter = new SceneAdapter(this);
		list_scene.setAdapter(scene_adapter);

		air_tip.setVisibility(View.GONE);
	}

  
	
	/**
	 * Opens the scene editor for this device with scene_action set to 1.
	 */
	public void AddToSceneEdit()
	{
		Intent scene_intent = new Intent(this, SceneEditActivity.class);
		Bundle scene_bundle = new Bundle();
		scene_bundle.putInt("handle", handle);
		scene_bundle.putInt("scene_action", 1);
		scene_intent.putExtras(scene_bundle);
		startActivity(scene_intent);
	}
	
	@Override
	public void CallbackHandler(int type, int objHandle, int errNo)
	{
		super.CallbackHandler(type, objHandle, errNo);

		// Reloads on every callback type, whatever the object or error, so the checkboxes follow
		// the library's state.
		initData();
	}
	
	protected void initSubView()
	{
		super.initSubView();
		air_tip = (RelativeLayout) findViewById(R.id.RelativeLayout_page_list);
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);
		setTitle(getString(R.string.scene_link));
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			handle = Extras.getInt("handle", 0);
			this.eq_handle = Extras.getInt("eq_handle", 0);
		}
		// getView checks this manager for null and, when it is null, falls back to the default
		// image for the scene's img_resv.
		udiManager = UserDefinedIconManager.getInstance(this, handle);
		initViews();
		initData();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	private class SceneAdapter extends BaseAdapter
	{
		private final LayoutInflater mInflater;
		private final Context mContext;

		private SceneAdapter(Context context)
		{
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount()
		{
			return scenes == null ? 0 : scenes.length;
		}

		@Override
		public Object getItem(int position)
		{
			return scenes[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ViewHolder holder;

			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.liststyle_main, null);
				holder = new ViewHolder();
				holder.bar = convertView.findViewById(R.id.rel_list_defualt);
				holder.img = (ImageView) convertView.findViewById(R.id.img_list_defualt);
				
				holder.txt_desp_line1 =  (TextView) convertView.findViewById(R.id.txt_list_defualt_desp1);
				holder.txt_desp_line2 =  (TextView) convertView.findViewById(R.id.txt_list_defualt_desp2);
				holder.check_box = (CheckBox) convertView.findViewById(R.id.check_box); 
				
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			Scene scene = scenes[position];
			if (udiManager != null)
			{
				udiManager.setHolderImage(holder.img, scene);
			} else
			{
				holder.img.setImageResource(Scene.getDefaultSceneImg(scene.img_resv));
			}

			holder.txt_desp_line1.setText(scene.scene_name);
			
			holder.check_box.setVisibility(View.VISIBLE);
			
			// Only rows whose scene_handle equals scene_id are checked. After an unlink, scene_id
			// is 0, so only a scene with handle 0 would match.
			if (scene_id == scenes[position].scene_handle)
			{
					holder.check_box.setChecked(true);
			} 
			else
			{
				holder.check_box.setChecked(false);
			}
			// Listeners are set on each bind so that the captured position and scene match the row
			// a recycled view now shows.
			addClickListener(holder, position, scene);
			addLongClickListener(holder, position, scene);
			return convertView;
		}

//		点击关联或取消关联同一场景
		private void addClickListener(final ViewHolder holder, final int position, final Scene scene)
		{
			holder.check_box.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					int ret = 0;
					// By the time onClick runs, isChecked already reflects the tap, so checked
					// means the user is linking this scene.
					if (holder.check_box.isChecked())
					{
						//关联选中的场景
						scene_id = scenes[position].scene_handle;
						ret = CLib.ClEqLinkageSceneSet(eq_handle, scene_id);
						Log.CLib.i(String.format("关联情景：ret=%d, scene_handle=0x%08x", ret, scene_id));
					} else
					{
						//点击取消关联
						ret = CLib.ClEqLinkageSceneDel(eq_handle, scene_id);
						Log.CLib.i(String.format("取消关联情景：ret=%d, scene_handle=0x%08x", ret, scene_id));
						scene_id = 0;
					}
					
					// Only a successful call redraws the list and shows the success toast.
					if (ret != CLib.RS_OK) 
					{
						AlertToast.showAlert(SecurityLinkScene.this, getString(R.string.common_fail));
					} 
					else 
					{
						scene_adapter.notifyDataSetChanged();
						AlertToast.showAlert(SecurityLinkScene.this, getString(R.string.common_success));
					}
				}
			});
		}

		private void addLongClickListener(final ViewHolder holder, final int position, final Scene scene)
		{
			// The long-press listener returns false, so it does not consume the event.
			holder.bar.setOnLongClickListener(new View.OnLongClickListener()
			{
				
				@Override
				public boolean onLongClick(View v)
				{
					return false;
				}
			});
		}
	}

	/**
	 * Per-row view cache stored in each row's tag; getView does not write to txt_desp_line2.
	 */
	public class ViewHolder
	{
		View bar;
		ImageView img;
		TextView txt_desp_line1;
		TextView txt_desp_line2;
		CheckBox check_box;
	}
}
