/*
 * Renders a linkage configuration row where the user picks light groups of one RF gateway device
 * from a horizontal list, with an all-select toggle and a selected count. setSelectDev must run
 * before setViewHolder. setViewHolder calls refreshGroupInfos to build the LightGroupInfo rows and
 * resolve groupIds, then wires GroupListAdapter and the all-select button. The groupIds list is
 * shared by reference: it is cached in gwdLightGroup.rfGroupinfo under the device serial, assigned
 * to export.setValue, and changed in place by both click handlers, so every holder of the list
 * sees the current selection.
 */
package com.galmevo.linkage.modules;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.view.HorizontalListView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

import java.util.ArrayList;
import java.util.List;

public class ViewHolderLightGroup extends CommViewHolder {

	/**
	 * Pairs one gateway group with its on-screen selection flag; refreshGroupInfos sets the flag
	 * from groupIds, and item clicks toggle it.
	 */
	class LightGroupInfo {
		public RFDevGroupInfo devGroupInfo;
		public boolean isSelect = false;
	}

	class GroupListAdapter extends BaseAdapter {
		private ArrayList<LightGroupInfo> lightGroupInfos;
		private LnkgConfigItemExport export;
		/**
		 * Self-reference so the anonymous item click listener can call notifyDataSetChanged on
		 * this adapter.
		 */
		private GroupListAdapter groupListAdapter;

		public GroupListAdapter(LnkgConfigItemExport export,
				ArrayList<LightGroupInfo> lightGroupInfos) {
			super();
			this.lightGroupInfos = lightGroupInfos;
			this.export = export;
			this.groupListAdapter = this;
		}

		@Override
		public int getCount() {
			return (lightGroupInfos != null) ? lightGroupInfos.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (lightGroupInfos != null) ? lightGroupInfos.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// Reuses the ViewHodler stored as the tag of a recycled view. A fresh listener is
			// attached on every call so that it captures the LightGroupInfo of the current
			// position.
			final LightGroupInfo lightGroupInfo = lightGroupInfos
					.get(position);
			ViewHodler hodler = null;
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			if (null == convertView) {
				hodler = new ViewHodler(inflater);
				convertView = hodler.itemRoot;
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHodler) convertView.getTag();
			}
			if (lightGroupInfo.isSelect) {
				hodler.relDev
						.setBackgroundResource(R.drawable.shape_circle_full_main_color);
			} else {
				hodler.relDev
						.setBackgroundResource(R.drawable.selector_circle_grey_blue);
			}
			hodler.imvGroup
					.setBackgroundResource(R.drawable.img_rf_light_group_rgb);
			hodler.txvName.setText(lightGroupInfo.devGroupInfo.name);
			hodler.txvDesc.setVisibility(View.GONE);
			hodler.relDev.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Flips the flag and keeps the outer groupIds list in step: selecting appends
					// the group id, and deselecting removes it by value through indexOf. Because
					// groupIds is also export.setValue and the cached rfGroupinfo entry, the
					// change reaches both.
					lightGroupInfo.isSelect = !lightGroupInfo.isSelect;
					if (null == groupIds) {
						groupIds = new ArrayList<Integer>();
					}

					if (lightGroupInfo.isSelect) {
						groupIds.add(Integer.valueOf(lightGroupInfo.devGroupInfo.group_id));
					} else {
						int index = groupIds
								.indexOf(Integer.valueOf(lightGroupInfo.devGroupInfo.group_id));
						groupIds.remove(index);
					}
					
					// All-select state is decided by comparing counts: with 3 of 3 groups selected
					// the filled circle and the unselect-all text show, while with 2 of 3 the grey
					// circle and the select-all text show.
					if (groupIds.size() == lightGroupInfos.size()) {
						imvAllSelect
								.setBackgroundResource(R.drawable.shape_circle_full_main_color);
						txvAllSelect.setText(parent.getContext().getString(R.string.dev_all_unselect));
					} else {
						imvAllSelect
								.setBackgroundResource(R.drawable.selector_circle_grey_blue);
						txvAllSelect.setText(parent.getContext().getString(R.string.dev_all_select));
					}
					txvDevNum.setText((groupIds == null ? 0 : groupIds.size()) + ""); 
					// Redraws the list so the tapped item's background follows its new flag.
					groupListAdapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class ViewHodler {
			private View itemRoot;
			private ImageView imvGroup;
			private TextView txvName;
			private TextView txvDesc;
			private RelativeLayout relDev;

			/**
			 * Inflates the shared device-select item layout and caches its children; the
			 * description line stays hidden for groups.
			 */
			public ViewHodler(LayoutInflater inflater) {
				itemRoot = inflater.inflate(
						R.layout.layout_linkage_dev_select_item, null);
				relDev = (RelativeLayout) itemRoot.findViewById(R.id.rel_dev);
				imvGroup = (ImageView) itemRoot.findViewById(R.id.imv_if);
				txvName = (TextView) itemRoot.findViewById(R.id.txv_name);
				txvDesc = (TextView) itemRoot.findViewById(R.id.txv_desc);
				txvDesc.setVisibility(View.GONE);
			}
		}

	}

	public RelativeLayout rlAllSelect;
	public ImageView imvAllSelect;
	public TextView txvAllSelect;
	public TextView txvDevNum;
	public RelativeLayout llContainer;
	public HorizontalListView mHorizontalListView;
	public TextView txvTips;
	private RfGwdLightGroup gwdLightGroup;
	private DevInfo dev;
	private ArrayList<Integer> groupIds;

	public ViewHolderLightGroup(LayoutInflater inflater) {
		itemRoot = inflater.inflate(R.layout.list_item_light_group, null);
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		rlAllSelect = (RelativeLayout) itemRoot
				.findViewById(R.id.rl_all_select);
		imvAllSelect = (ImageView) itemRoot.findViewById(R.id.imv_all_select);
		txvAllSelect = (TextView) itemRoot.findViewById(R.id.txv_all_select);
		txvDevNum = (TextView) itemRoot.findViewById(R.id.txv_dev_num);
		llContainer = (RelativeLayout) itemRoot
				.findViewById(R.id.ll_edit_list_container);
		mHorizontalListView = (HorizontalListView) itemRoot
				.findViewById(R.id.horizontal_listView);
		imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
		txvTips = (TextView) itemRoot.findViewById(R.id.txv_tips);
	}

	/**
	 * Returns null when no device has been chosen, which setViewHolder treats as the
	 * select-a-device state. Otherwise it builds one LightGroupInfo per group returned by
	 * RFDevGwInfo.getRFGroupInfos(dev, 1).
	 */
	private ArrayList<LightGroupInfo> refreshGroupInfos(LnkgConfigItemExport export) {
		if (null == dev) {
			return null;
		}

		// 获取灯组列表
		ArrayList<LightGroupInfo> lightGroupInfos = new ArrayList<LightGroupInfo>();
		List<RFDevGroupInfo> rfDevGroupInfos = RFDevGwInfo.getRFGroupInfos(dev, 1);
		// 填入选择标识
		if (null != gwdLightGroup) {
			// A list already cached for this device serial is reused as is, so earlier selections
			// survive rebinding; otherwise the list is seeded from export.setValue. When
			// gwdLightGroup is null, groupIds keeps whatever value it already held.
			if (gwdLightGroup.rfGroupinfo.containsKey(dev.sn)) {
				groupIds = gwdLightGroup.rfGroupinfo.get(dev.sn);
			} else {
				// 初始化groupIds
				groupIds = new ArrayList<Integer>();
				if (null != export.setValue) {
					for (int i = 0; i < export.setValue.size(); i++) {
						int j = 0;
						// Drops saved ids that match no group of the device. For example, setValue
						// [3, 7] checked against groups [3, 5] removes 7, and i-- re-checks the
						// index that the next element shifted into.
						for (j = 0; j < rfDevGroupInfos.size(); j++) {
							if (export.setValue.get(i).intValue() == rfDevGroupInfos
									.get(j).group_id) {
								break;
							}
						}
						if (j >= rfDevGroupInfos.size()) {
							export.setValue.remove(i);
							i--;
						}
					}
					// export.setValue has been pruned in place, so groupIds receives only ids that
					// still exist.
					groupIds.addAll(export.setValue);
				}
				gwdLightGroup.rfGroupinfo.put(dev.sn, groupIds);
			}
		}
		LightGroupInfo lightGroupInfo;
		for (RFDevGroupInfo rfDevGroupInfo : rfDevGroupInfos) {
			lightGroupInfo = new LightGroupInfo();
			lightGroupInfo.devGroupInfo = rfDevGroupInfo;
			lightGroupInfo.isSelect = false;
			// Marks a row selected when its group id is in groupIds.
			if (null != groupIds && groupIds.contains((int) rfDevGroupInfo.group_id)) {
				lightGroupInfo.isSelect = true;
			}
			lightGroupInfos.add(lightGroupInfo);
		}
		return lightGroupInfos;
	}

	/**
	 * Both values are read by refreshGroupInfos, so this must be called before setViewHolder.
	 */
	public void setSelectDev(DevInfo dev, RfGwdLightGroup gwdLightGroup) {
		this.dev = dev;
		this.gwdLightGroup = gwdLightGroup;
	}

	@Override
	public void setViewHolder(Object object, Context context, int value,
			int isShow, int flagVirate) {
		final LnkgConfigItemExport export = (LnkgConfigItemExport) object;
		ArrayList<LightGroupInfo> lightGroupInfos = refreshGroupInfos(export);
		setCommHolderTitle(export.title);
		setImvIsShow(isShow);
		// Points the export at the same list that the click handlers change, so the saved config
		// value reflects later clicks without a separate write-back.
		export.setValue = groupIds;
		// 是否显示全选和已选数量
		ViewGroup.LayoutParams params = mHorizontalListView.getLayoutParams();
		// Width defaults to filling the parent; only the single-group case narrows it.
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		// There are three display states: no device (prompt to select one), at least one group
		// (list shown), and a device with no groups (no-group tip).
		if (dev == null) {
			rlAllSelect.setVisibility(View.GONE);
			llContainer.setVisibility(View.GONE);
			txvTips.setVisibility(View.VISIBLE);
			txvTips.setText(context.getString(R.string.linkage_rf_select));
		} else if (null != lightGroupInfos && lightGroupInfos.size() > 0) {
			// With a single group the all-select row is hidden. The list is narrowed to one item's
			// width, read from the dimension resource, when that is less than the display width.
			// For example, a 200 px item on a 1080 px display gives a 200 px list, while a wider
			// item keeps MATCH_PARENT.
			if (lightGroupInfos.size() == 1) {
				rlAllSelect.setVisibility(View.GONE);
				llContainer.setVisibility(View.VISIBLE);
				txvTips.setVisibility(View.GONE);
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				int width=context.getResources().getDimensionPixelSize(R.dimen.v3_welcome_toedage);
				if((width*lightGroupInfos.size())<dm.widthPixels){
					params.width=width*lightGroupInfos.size();
				}
				mHorizontalListView.setLayoutParams(params);
			} else {
				rlAllSelect.setVisibility(View.VISIBLE);
				llContainer.setVisibility(View.VISIBLE);
				txvTips.setVisibility(View.GONE);
				mHorizontalListView.setLayoutParams(params);
				// Uses the same count comparison as the item click handler, so the toggle starts
				// in a state consistent with the cached selection.
				if (null != groupIds && groupIds.size() == lightGroupInfos.size()) {
					imvAllSelect
							.setBackgroundResource(R.drawable.shape_circle_full_main_color);
					txvAllSelect.setText(context.getString(R.string.dev_all_unselect));
				} else {
					imvAllSelect
							.setBackgroundResource(R.drawable.selector_circle_grey_blue);
					txvAllSelect.setText(context.getString(R.string.dev_all_select));
				}
				txvDevNum.setText((groupIds == null ? 0 : groupIds.size()) + "");
			}
		} else {
			rlAllSelect.setVisibility(View.GONE);
			llContainer.setVisibility(View.GONE);
			txvTips.setVisibility(View.VISIBLE);
			txvTips.setText(context.getString(R.string.rf_no_group_info));
		}
		// 初始化列表
		final GroupListAdapter adapter = new GroupListAdapter(export,
				lightGroupInfos);
		mHorizontalListView.setAdapter(adapter);
		// Toggles between none and all. When every group is selected, the list is cleared and
		// every flag is reset; otherwise the list is rebuilt with every group id in display order.
		// Clearing first keeps ids from being duplicated.
		imvAllSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null == groupIds) {
					groupIds =  new ArrayList<Integer>();
				}
				if (groupIds.size() == lightGroupInfos.size()) {
					groupIds.clear();
					for (LightGroupInfo groupInfo : lightGroupInfos) {
						groupInfo.isSelect = false;
					}
				} else {
					groupIds.clear();
					for (LightGroupInfo groupInfo : lightGroupInfos) {
						groupInfo.isSelect = true;
						groupIds.add(Integer.valueOf(groupInfo.devGroupInfo.group_id));
					}
				}
				// Refreshes the toggle look, the count and the list from the updated selection.
				if (null != groupIds && groupIds.size() == lightGroupInfos.size()) {
					imvAllSelect
							.setBackgroundResource(R.drawable.shape_circle_full_main_color);
					txvAllSelect.setText(context.getString(R.string.dev_all_unselect));
				} else {
					imvAllSelect
							.setBackgroundResource(R.drawable.selector_circle_grey_blue);
					txvAllSelect.setText(context.getString(R.string.dev_all_select));
				}
				txvDevNum.setText((groupIds == null ? 0 : groupIds.size()) + "");
				if (null != adapter) {
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

}
