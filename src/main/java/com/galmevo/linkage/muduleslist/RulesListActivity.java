/*
 * Shows the home's linkage rules in a swipeable list, one row per rule with its colour bar, title,
 * description, last run time and icon grids for its condition and action devices. onResume and the
 * library callbacks reload the rules from LinkageManager into TotalRules, set each row's swipe
 * width and refresh ModulesListAdpter, which rebuilds each row and wires its tap, edit and delete
 * actions. In normal mode tapping a row runs the rule, and the title buttons open
 * ModulesListActivity or LinkageShareGroupActivity. In scene mode (the isSceneCtrl extra) tapping
 * toggles the rule's id in mListKeyRulesId, and Next passes the chosen ids to the page class named
 * in the extras. One Extras bundle is shared by all navigation and reused as the next page's
 * arguments.
 */
package com.galmevo.linkage.muduleslist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixnezo.clib.ScenePanel;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.common.LinkageViewByScreenUtils;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgModuleExport;
import com.galmevo.linkage.datas.LnkgRuleExport;
import com.galmevo.linkage.groupShare.LinkageShareGroupActivity;
import com.galmevo.linkage.modules.SetModulesTrigerActivity;

import java.util.ArrayList;
import java.util.List;
import com.ixnezo.clib.CLib;

/** 模型列表 */

public class RulesListActivity extends BaseActivity {
	/**
	 * Set to this activity only when it opens in scene mode; normal mode leaves the static value
	 * as it was.
	 */
	public static Activity rulesList = null;
	/**
	 * Intent extras, read once in initExtras and null when the intent had none; later puts change
	 * this same bundle before it is handed to the next page.
	 */
	private Bundle Extras;

	/**
	 * Class name of the page that Next opens in scene mode; when it is empty, Next does nothing.
	 */
	private String mNextPageClassName;
	/**
	 * keyId, masterSn and slaveSn default to -1 when missing; in scene mode they choose which
	 * stored key rules ScenePanel returns, and keyId is passed on to the next page.
	 */
	private int keyId;
	/**
	 * Ids of the rules chosen in scene mode; on every reload in scene mode this is replaced by
	 * ScenePanel's stored list.
	 */
	private List<Integer> mListKeyRulesId = new ArrayList<Integer>();
	private long masterSn;
	private long slaveSn;

	// 增、删改、左滑滑动距离
	private int slideWidth = 0;

	private SwipeList swipListModules;
	private View footView;

	private ModulesListAdpter modulesListAdpter;

	private BitmapUtils bitmapUtil;

	private Resources res;
	/**
	 * Used by setStateShow for the run button's fill, text and pressed stroke.
	 */
	private int colorGray, colorWhite;

	// 联动列表
	ArrayList<LnkgRuleExport> TotalRules = new ArrayList<LnkgRuleExport>();

	//声音
	private SoundUtls soundUtls;

	// 是否是场景秀
	private boolean isSceneCtrl = false;
	private static final int DEV_SHOW_THEN_ROW_MAX = 3;// 执行设备最多显示的行数
	private static final int DEV_SHOW_THEN_COLUMN_MAX = 3;// 执行设备最多显示的列数

	/**
	 * Each condition icon gets its own table row, so this caps how many conditions are drawn.
	 */
	private static final int DEV_SHOW_IF_ROW_MAX = 3;// 条件设备最多显示出来的个数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_linkage_modules);
		this.bitmapUtil = BitmapUtils.getInstance(this);

		initExtras();
		initRes();
		initSound();

		// Scene mode shows a titled page with only a Next button; normal mode hides the title and
		// back button and shows add and share buttons.
		if (isSceneCtrl) {
			rulesList = this;
			setTitleVisibility(true);
			setTitle(getString(R.string.rf_hm_scenectrl_linkage_list));
			addSenceTitleBtn();
		} else {
			setBackButtonVisibility(false);
			setTitleVisibility(false);
			addTitleBtn();
		}
	}

	private void initRes() {
		res = getResources();
		colorGray = res.getColor(R.color.gray);
		colorWhite = res.getColor(R.color.white);
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		footView = getFootView();
		swipListModules = (SwipeList) findViewById(R.id.swipe_list);

		modulesListAdpter = new ModulesListAdpter();

		// The swipe distance is the combined width of the edit and delete panels (containers 1 and
		// 2), so one swipe reveals both.
		slideWidth = getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container1);
		slideWidth += getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);

		swipListModules.setAdapter(modulesListAdpter);
		swipListModules.setDividerHeight(LinkageViewByScreenUtils.getRulesItemDespTotopW());
	}

	/** 初始化Extras中的参 */
	private void initExtras() {
		Extras = this.getIntent().getExtras();
		if (Extras != null) {
			isSceneCtrl = Extras.getBoolean("isSceneCtrl", false);
			keyId = Extras.getInt("keyId", -1);
			masterSn = Extras.getLong("masterSn", -1);
			slaveSn = Extras.getLong("slaveSn", -1);

			mNextPageClassName = Extras.getString("next_name_activity");
		}
	}

	protected void addTitleBtn() {
		// 增加规则按钮
		this.addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Extras is the intent's bundle, and the same instance is changed and passed on by
				// every action. If the intent had no extras, an empty one is made here.
				if (Extras == null) {
					Extras = new Bundle();
				}
				// Tells the next page to hide its header; the key also stays in the shared bundle
				// for any later navigation from this page.
				Extras.putBoolean("hasHeader", false);

				// Asks ActivityManagement to finish any ModulesListActivity before a new one is
				// opened.
				ActivityManagement.getInstance().finishActivity(ModulesListActivity.class);
				UIHelper.showPage(RulesListActivity.this, ModulesListActivity.class, Extras);
			}
		});

		// 分享按钮
		this.addTitleButton(R.drawable.air_share, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showPage(RulesListActivity.this, LinkageShareGroupActivity.class, Extras);
			}
		});
	}

	protected void addSenceTitleBtn() {
		// 下一步
		this.addTitleButton(getString(R.string.common_next), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoNameActicity();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听返回按键
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			this.gotoBackground();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 设置列表适配器
	 * 
	 */
	class ModulesListAdpter extends BaseAdapter {

		/**
		 * Scratch list of action icons for the row being built; it is cleared at the start of each
		 * addThenDevsToTable call.
		 */
		private ArrayList<ImageView> thenImgView = new ArrayList<ImageView>();

		Context context = CLibApplication.getAppContext();

		public ModulesListAdpter() {
		}

		@Override
		public int getCount() {
			// While LinkageManager reports the data out of date the list has no rows, and
			// getTotalRules adds the footer with the version tip instead.
			if (TotalRules == null || LinkageManager.getInstance().isOutOfDate())
				return 0;
			return TotalRules.size();
		}

		@Override
		public Object getItem(int position) {
			return TotalRules == null ? null : TotalRules.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row and fills it from scratch; the passed convertView is
			// not reused.
			final ChildViewHolder holder = new ChildViewHolder();
			convertView = getLayout(R.layout.liststyle_linkage_swiplist);
			holder.initHolderView(convertView);

			final LnkgRuleExport ruleItem = TotalRules.get(position);
			if (ruleItem != null) {
				final LnkgModuleExport config = ruleItem.config;
				// A rule with no config leaves the row blank and without click handlers.
				if (ruleItem.config != null) {

					holder.rel_module_left.setBackgroundColor(config.bgColor);
					holder.txt_title.setText(config.module_name + "");
					String desp = config.desc;
					// Swaps the rule's own delimiter for the localized separator string.
					if (config.desc_delimiter != null) {
						desp = config.desc.replace(config.desc_delimiter, getString(R.string.module_des_split));
					}
					holder.txt_desp.setText(desp + "");
					// 最后执行时间
					setLastTimeShow(holder.txt_last_time, ruleItem);
					setStateShow(holder.txt_diy);
					setShowBar(holder.rel_module_left, config);
					// 添加图片到表格 .
					addIfDevsToTable(holder, config);
					// 添加图片到表格 .
					addThenDevsToTable(holder, config);

					dealSceneCtrl(holder, ruleItem);
					setClickListener(holder, ruleItem, position);
				}
			}
			return convertView;
		}

		/**
		 * 将条件设备加载到布局中
		 * 
		 * @param holder
		 * @param config
		 */
		private void addIfDevsToTable(ChildViewHolder holder, LnkgModuleExport config) {
			holder.table_if.removeAllViews();
			// if部分的显示
			if (config.if_image != null) {
				// Only the first three condition icons are drawn, one per row, tinted blue.
				for (int i = 0; i < config.if_image.size(); i++) {
					if (i < DEV_SHOW_IF_ROW_MAX) {
						TableRow row = new TableRow(context);
						ImageView img = addToTable(1);
						bitmapUtil.display(img, config.if_image.get(i));
						img.setColorFilter(getResources().getColor(R.color.main_blue));
						row.addView(img);
						holder.table_if.addView(row);
					}
				}
			}
		}

		/**
		 * 添加执行设备到表格布局中
		 * 
		 * @param holder
		 * @param config
		 */
		private void addThenDevsToTable(ChildViewHolder holder, LnkgModuleExport config) {
			thenImgView.clear();
			holder.table_then.removeAllViews();
			// Action icons are drawn only when the rule also has at least one condition, because
			// the grid's row count is based on the condition count.
			if (config.then_image == null || config.if_image == null) {
				return;
			}
			final int thenTotal = config.then_image.size();
			final int ifTotal = config.if_image.size();
			if (thenTotal == 0 || ifTotal == 0) {
				return;
			}
			int then_row_max;
			int then_colum_max;
			// Rows start at the condition count, plus one when there are more actions than
			// conditions, so the action grid is about as tall as the condition column.
			if (thenTotal > ifTotal) {
				then_row_max = ifTotal + 1;
			} else {
				then_row_max = ifTotal;
			}

			// If that many rows at three columns cannot hold every action, the maximum of three
			// rows is used.
			if (thenTotal > then_row_max * DEV_SHOW_THEN_COLUMN_MAX) {
				then_row_max = DEV_SHOW_THEN_ROW_MAX;
			}

			// Columns are the ceiling of actions over rows; for example 5 actions over 3 rows give
			// 5/3 + 1 = 2 columns.
			if (thenTotal % then_row_max == 0) {
				then_colum_max = thenTotal / then_row_max;
			} else {
				then_colum_max = thenTotal / then_row_max + 1;
			}

			// Both sizes are clamped so the grid never exceeds 3 by 3.
			if (then_row_max > DEV_SHOW_THEN_ROW_MAX) {
				then_row_max = DEV_SHOW_THEN_ROW_MAX;
			}

			if (then_colum_max > DEV_SHOW_THEN_COLUMN_MAX) {
				then_colum_max = DEV_SHOW_THEN_COLUMN_MAX;
			}

			int then_row = then_row_max;
			int then_colum = then_colum_max;

			// More than nine actions always yields the full 3 by 3 grid, so only actions 0 to 8
			// get a cell.
			if (thenTotal > 9) {
				then_row = DEV_SHOW_THEN_ROW_MAX;
				then_colum = DEV_SHOW_THEN_COLUMN_MAX;
			}
			for (int i = 0; i < then_row; i++) {
				TableRow row = new TableRow(context);
				for (int j = 0; j < then_colum; j++) {
					ImageView img = addToTable(2);
					row.addView(img);
					thenImgView.add(img);
				}
				holder.table_then.addView(row);
			}

			// 将执行设备图标显示列表对调下行列 .
			ArrayList<Integer> positionList = new ArrayList<Integer>();
			// Cells were added row by row; this maps each cell to an action index so icons fill
			// column by column from the rightmost column, top to bottom. With 3 rows and 2 columns
			// the cells, row by row, get indices 3,0 / 4,1 / 5,2.
			for (int i = 0; i < thenImgView.size(); i++) {
				int colum_show = (i % then_colum);// 展示的 列 .
				colum_show = then_colum - 1 - colum_show;// 保存的 列 .
				int row_show = i / then_colum;// 展示的 行 .
				int row_save = row_show;// 保存的 行 .
				int position = colum_show * then_row + row_save;
				positionList.add(position);
			}

			// 赋值图片资源
			for (int i = 0; i < thenImgView.size(); i++) {
				int index = positionList.get(i);
				// A cell whose index is past the last action shows the blank image; in the
				// 5-action example the bottom-left cell, index 5, stays blank.
				if (thenTotal > index && index < config.then_image.size()) {
					bitmapUtil.display(thenImgView.get(i), config.then_image.get(index));
				} else {
					thenImgView.get(i).setImageResource(R.drawable.com_bank_bg);
				}
				// Every cell, filled or blank, gets the gray line background.
				thenImgView.get(i).setBackgroundResource(R.drawable.link_ver_line_gray);
			}

		}

		/**
		 * index 1 builds a condition icon with doubled side margin; 2 builds an action icon with
		 * single margin and gray tint; any other value gets no side margin and no tint.
		 */
		private ImageView addToTable(int index) {
			ImageView img = new ImageView(context);

			int wh = LinkageViewByScreenUtils.getModulesItemDevImgWidith();// 图标宽度 .
			int wMarginLR = 0;
			int hMarginTB = LinkageViewByScreenUtils.getModulesItemDevImgTopBMarginWidith();// 图标的边距 .

			if (index == 1) {
				wMarginLR = LinkageViewByScreenUtils.getModulesItemThenDevImgLRMarginWidith() * 2;// 图标的边距 .
			} else if (index == 2) {
				wMarginLR = LinkageViewByScreenUtils.getModulesItemThenDevImgLRMarginWidith();// 图标的边距 .

				img.setColorFilter(getResources().getColor(R.color.link_then_gray));
			}

			// The cell is the icon size plus margins on both sides and top and bottom; the padding
			// keeps that space inside the cell around the centred icon.
			TableRow.LayoutParams params = new TableRow.LayoutParams(wMarginLR * 2 + wh, wh + hMarginTB);
			img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			img.setLayoutParams(params);
			img.setPadding(wMarginLR, hMarginTB / 2, wMarginLR, hMarginTB / 2);
			return img;
		}

		private void setClickListener(final ChildViewHolder holder, final LnkgRuleExport ruleItem, final int position) {
			// The run button executes the rule in either mode, although dealSceneCtrl hides it in
			// scene mode.
			holder.txt_diy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					soundUtls.playSound(1);
					LinkageManager.getInstance().communityRuleExec(ruleItem.ruleId);
				}
			});
			holder.lin_swip_module.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In scene mode the tap only toggles selection, updating the tick image
					// directly instead of through the adapter; nothing is run.
					if (isSceneCtrl) {
						if (isSelected(ruleItem.ruleId)) {
							holder.img_select.setImageResource(R.drawable.scene_ctrl_linkage_unselect);
							removeBtnRule(ruleItem.ruleId);
						} else {
							holder.img_select.setImageResource(R.drawable.scene_ctrl_linkage_select);
							mListKeyRulesId.add(ruleItem.ruleId);
						}
					} else {
						soundUtls.playSound(1);
						LinkageManager.getInstance().communityRuleExec(ruleItem.ruleId);
					}

				}
			});
			holder.rightContainerEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Editing needs the manager to allow it: ability ALL opens the editor,
					// DELETE_ONLY shows that the rule cannot be edited, and any other ability
					// shows the version-low tip.
					if (LinkageManager.getInstance().isRuleEditable()) {
						if (ruleItem.config.getAbility() == LnkgModuleExport.ABILITY.ALL) {
							gotoRuleEdit(ruleItem.ruleId);
							swipListModules.cancelSwipe();// 取消滑动
						} else if (ruleItem.config.getAbility() == LnkgModuleExport.ABILITY.DELETE_ONLY) {
							AlertToast.showAlert(context, getString(R.string.linage_rule_edit));
						} else {
							AlertToast.showAlert(context, getString(R.string.linage_app_version_low_tip).replace(
									"[@]", getString(R.string.app_name)));
						}
					} else {
						AlertToast.showAlert(context, getString(R.string.err_connection_fail));
					}
				}
			});

			holder.rightContainerDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					soundUtls.playSound(1);
					// Sends the delete request by rule id and closes the swipe panel.
					LinkageManager.getInstance().communityRuleDel(ruleItem.ruleId);
					swipListModules.cancelSwipe();// 取消滑动
				}
			});
		}

		/** 跳到编辑界面 */
		private void gotoRuleEdit(int ruleid) {
			// Writes ruleId and isCreate=false into the shared Extras, so these keys remain in it
			// for later pages opened from here.
			Extras.putInt("ruleId", ruleid);
			Extras.putBoolean("isCreate", false);
			UIHelper.showPage(RulesListActivity.this, SetModulesTrigerActivity.class, Extras);
		}

		/***
		 * 设置联动是否启用样式
		 * 
		 * @param btnSet
		 */
		public void setStateShow(TextView btnSet) {
			// Normal state is a white fill with stroke colour 0, pressed state adds a gray stroke;
			// the large radius makes the ends round.
			Drawable bg = buildViewBg(colorWhite, 0, colorWhite, colorGray, MyUtils.dip2px(RulesListActivity.this, 99));
			btnSet.setTextColor(colorWhite);
			btnSet.setBackgroundDrawable(bg);
		}

		/** 设置联动是左边背景 */
		public void setShowBar(View view, LnkgModuleExport config) {
			int bgClor = config.bgColor;
			int mask = 0xFF000000;
			int colorAlmph = bgClor & mask;
			// The shift keeps the sign bit, so the mask to 0xFF is needed to get the alpha as 0 to
			// 255.
			colorAlmph = (colorAlmph >> 24) & 0xFF;
			colorAlmph = colorAlmph / 2;

			// Pressed colour is the same RGB at half alpha; e.g. 0xFF3366CC has alpha 255, halved
			// to 127 (0x7F), giving 0x7F3366CC.
			int color_pressed = (colorAlmph << 24) | (config.bgColor & 0x00FFFFFF);

			Drawable bg = buildViewBg(config.bgColor, config.bgColor, color_pressed, color_pressed, 0);
			view.setBackgroundDrawable(bg);
		}

		/** 显示最后执行时间和状态 */
		private void setLastTimeShow(TextView txt_last_time, LnkgRuleExport ruleItem) {
			boolean isSet = false;
			// The time line shows only when a positive last run time exists; otherwise the view is
			// removed from layout.
			if (ruleItem != null && ruleItem.last_exec_time > 0) {
				String time = TimeUtils.getDateDesp(ruleItem.last_exec_time) + " "
						+ RulesListActivity.this.getString(R.string.linage_rule_exe);
				txt_last_time.setText(time);
				isSet = true;
			}
			if (isSet)
				txt_last_time.setVisibility(View.VISIBLE);
			else
				txt_last_time.setVisibility(View.GONE);
		}
	}

	/** 列表项 holder */
	class ChildViewHolder {
		private LinearLayout lin_swip_module;
		/** 左边背景显示 */
		private View rel_module_left;
		/** 消息标题 */
		private TextView txt_title;
		/** 消息描述 */
		private TextView txt_desp;
		/** 执行按钮 */
		private TextView txt_diy;

		private RelativeLayout rightContainerEdit, rightContainerDel;

		private TextView txt_last_time;

		private TableLayout table_if;

		private TableLayout table_then;

		private ImageView img_select;

		/**
		 * Binds every row view and sizes the title and text fonts for the current screen.
		 */
		public void initHolderView(View v) {
			lin_swip_module = (LinearLayout) v.findViewById(R.id.lin_swip_module);
			rel_module_left = v.findViewById(R.id.rel_module_left);
			txt_title = (TextView) v.findViewById(R.id.txt_title);
			txt_desp = (TextView) v.findViewById(R.id.txt_desp);
			txt_diy = (TextView) v.findViewById(R.id.txt_diy);
			txt_last_time = (TextView) v.findViewById(R.id.txt_last_time);

			rightContainerEdit = (RelativeLayout) v.findViewById(R.id.rl_slide_container1);
			rightContainerDel = (RelativeLayout) v.findViewById(R.id.rl_slide_container2);
			table_if = (TableLayout) v.findViewById(R.id.table_if);
			table_then = (TableLayout) v.findViewById(R.id.table_then);
			img_select = (ImageView) v.findViewById(R.id.scene_rules_select);

			LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getModulesItemTitleFont(), txt_title);
			LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getModulesItemDespFont(), txt_desp, txt_last_time, txt_diy);
		}
	}

	/**
	 * Both shapes use a 1dp stroke and the same radius; the pressed shape is passed for two states
	 * and the normal shape last.
	 */
	private Drawable buildViewBg(int bg_color, int stroke_color, int bg_color_press, int stroke_color_press,
			int radius) {
		// 联动是否启用外框样式
		GradientDrawable bg = ViewUtils.buildShapeStrokeDrawable(bg_color, stroke_color, MyUtils.dip2px(
				RulesListActivity.this, 1), radius);

		// 选中时的效果
		GradientDrawable bg_press = ViewUtils.buildShapeStrokeDrawable(bg_color_press, stroke_color_press,
				MyUtils.dip2px(RulesListActivity.this, 1), radius);
		Drawable state_drawable = ViewUtils.buildStateListDrawable(null, bg_press, bg_press, bg);
		return state_drawable;
	}

	/***
	 * 初始化声音
	 */
	private void initSound() {
		soundUtls = new SoundUtls();
		soundUtls.initNormalSoundPool(this);
		// Sound and vibration follow the user's ConfigUtils settings.
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
	}

	private View getFootView() {
		// 加载视图
		View footView = LayoutInflater.from(this).inflate(R.layout.rule_none_dev_footer_view, swipListModules, false);

		TextView tvDesp = (TextView) footView.findViewById(R.id.tv_none_dev_desp);
		// The footer text is the version-low tip with "[@]" replaced by the app name.
		String hintM = getString(R.string.linage_app_version_low_tip).replace("[@]", getString(R.string.app_name));
		tvDesp.setText(hintM);
		return footView;
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err) {
		super.CallbackHandler(event, obj_handle, err);
		System.out.println("-----event: " + event);
		switch (event) {
		case CLib.LA_USER_CHANGED:
		case CLib.LA_HOME_CHANGED:
		case CLib.LA_HOME_ADDDEV_CHANGED:
			// Falls through on purpose, so these changes also reload the rules after the broadcast
			// check.
			checkBroadcastRules();
		case CLib.LA_HOME_SHARE_REGISTER_SUCCESSED:
			getTotalRules();
			break;
		case CLib.LA_LINK_CONF_EXEC_SUCCESSED:
			// Reloads so the row can show the new last run time, then confirms the run.
			getTotalRules();
			AlertToast.showAlert(RulesListActivity.this, getString(R.string.linkage_rule_exe_suceess));
			break;
		// Sharing registration failed because no linkage service is online; only a message is
		// shown.
		case CLib.LA_HOME_SHARE_REGISTOR_FAILED_OFFLINE:// 没有联动服务
			AlertToast.showAlert(RulesListActivity.this, getString(R.string.linage_scanqr_nolink_server));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the page reloads the rules and refreshes the list.
		getTotalRules();
	}

	private void checkBroadcastRules() {
		List<LnkgRuleExport> rules = LinkageManager.getInstance().getRules();
		// Broadcasts only for a non-null, empty list; nothing is sent when rules exist. A callback
		// that also calls getTotalRules can run this check twice.
		if (rules != null && rules.size() == 0) {
			// 没有规则时发送广播
			Intent intent = new Intent("broadcast_whether_has_rule");
			intent.putExtra("hasRule", false);
			sendBroadcast(intent);
		}
	}

	private void getTotalRules() {
		// Takes the manager's list as is; when it is null nothing below runs and the adapter is
		// not refreshed.
		TotalRules = LinkageManager.getInstance().getRules();
		if (TotalRules != null) {
			// Normal mode sets the swipe width per position; scene mode reloads the selected ids
			// instead.
			if (!isSceneCtrl) {
				for (int i = 0; i < TotalRules.size(); i++) {
					// 设置可以滑出的距离 .
					swipListModules.setSlideWidth(i, slideWidth);
				}
			} else {
				getKeyRulesId();
			}

			checkBroadcastRules();

			// Removing before adding means the footer appears at most once, and only while out of
			// date.
			swipListModules.removeFooterView(footView);
			if (LinkageManager.getInstance().isOutOfDate()) {
				swipListModules.addFooterView(footView);
			}
			swipListModules.setUnScrollPos(TotalRules.size() + 1);// 设置不允许滑动的pos
			modulesListAdpter.notifyDataSetChanged();
		}
	}

	/** 判断是否在选中样式集合里 */
	private boolean isSelected(int ruleId) {
		// Linear scan; each stored Integer is unboxed for the comparison with the int id.
		for (Integer integer : mListKeyRulesId) {
			if (ruleId == integer) {
				return true;
			}
		}
		return false;
	}

	/***
	 * 从选中集合中移除此规则
	 * 
	 * @param ruleId
	 */
	private void removeBtnRule(int ruleId) {
		Log.Activity.d("ScenePanel --> removeBtnRule mListKeysRuleId.size() = " + mListKeyRulesId.size() + ", ruleId = " + ruleId);
		for (int i = 0; i < mListKeyRulesId.size(); i++) {
			// Removes only the first match, then stops.
			if (ruleId == mListKeyRulesId.get(i)) {
				mListKeyRulesId.remove(i);
				break;
			}
		}
	}

	/***
	 * 获取要改变样式的集合
	 */
	private void getKeyRulesId() {
		mListKeyRulesId = ScenePanel.getKeyRules(masterSn, slaveSn, keyId);
		// A null result becomes an empty list so later size, add and loop calls work.
		if (null == mListKeyRulesId)
			mListKeyRulesId = new ArrayList<Integer>();
	}

	/***
	 * 设置场景秀样式
	 * 
	 * @param holder
	 * @param ruleItem
	 */
	private void dealSceneCtrl(ChildViewHolder holder, LnkgRuleExport ruleItem) {
		if (isSceneCtrl) {
			holder.img_select.setVisibility(View.VISIBLE);
			holder.txt_diy.setVisibility(View.GONE);
			holder.txt_last_time.setVisibility(View.GONE);
			// With no rule selected, every row keeps its layout's default image.
			if (mListKeyRulesId.size() > 0) {
				if (isSelected(ruleItem.ruleId)) {// 已经被选中
					holder.img_select.setImageResource(R.drawable.scene_ctrl_linkage_select);
				} else {
					holder.img_select.setImageResource(R.drawable.scene_ctrl_linkage_unselect);
				}
			}
		}
	}

	/***
	 * 跳转到给场景取名页面
	 */
	private void gotoNameActicity() {
		if (!TextUtils.isEmpty(mNextPageClassName)) {
			// Ids are turned into strings and stored as a Serializable array under "ruleIds" with
			// keyId, then the page is opened by class name.
			final String[] ruleIds = new String[mListKeyRulesId.size()];
			for (int i = 0; i < ruleIds.length; i++) {
				ruleIds[i] = mListKeyRulesId.get(i).toString();
			}

			Extras.putInt("keyId", keyId);
			Extras.putSerializable("ruleIds", ruleIds);
			UIHelper.showPage(RulesListActivity.this, mNextPageClassName, Extras);
		}
	}
}
