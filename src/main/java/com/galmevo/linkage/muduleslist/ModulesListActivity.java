/*
 * Shows the linkage modules as cards in a staggered grid, each card tinted with its module's
 * colour and filled with rows of images from two image lists. onCreate reads the launching extras
 * and sets the layout, initSubView builds the grid, header, footer and adapter, and onResume or
 * certain library callbacks reload the module list from LinkageManager into the adapter. While the
 * manager reports out-of-date data, the adapter shows no cards and a footer with a version tip
 * appears instead. Tapping a card with ability ALL opens SetModulesTrigerActivity through the
 * shared Extras bundle, and hasHeader decides header, title bar and back-key behaviour.
 */
package com.galmevo.linkage.muduleslist;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.glaxywind.view.waterfall.StaggeredGridView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.common.LinkageViewByScreenUtils;
import com.galmevo.linkage.common.ModuleDevsImgs;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgModuleExport;
import com.galmevo.linkage.datas.LnkgRuleExport;
import com.galmevo.linkage.groupShare.LinkageShareGroupActivity;
import com.galmevo.linkage.modules.SetModulesTrigerActivity;

import java.util.ArrayList;
import com.ixnezo.clib.CLib;

public class ModulesListActivity extends BaseActivity
{

	private StaggeredGridView staggeredList;
	/**
	 * Stays true when there are no extras or the key is missing; it decides whether the grid
	 * header is shown, whether the title bar is shown, and what the back key does.
	 */
	private boolean hasHeader = true;
	private View header, footView;
	private ModulesAdpter staggeredAdpter;
	private BitmapUtils bitmapUtil;
	/**
	 * The launching intent's extras bundle, reused as the argument bundle for both the trigger
	 * page and the share page, so values written into it carry over to later launches.
	 */
	private Bundle Extras;
	private LinearLayout lin_modules_header;
	private TextView txt_header_left_big, txt_header_left_desp,
			txt_header_right_big, txt_header_right_desp;
	private ImageView img_header_left, img_header_right1, img_header_right2;
	private TextView txt_add_desp, txt_add_desp_small;
	private ImageView img_tangle;

	/**
	 * Replaced wholesale by getTotalModles; the adapter's getCount and getItem also check it for
	 * null before showing anything.
	 */
	ArrayList<LnkgModuleExport> TotalModules = new ArrayList<LnkgModuleExport>();
	/**
	 * Read from the launching extras and passed on unchanged to the trigger page.
	 */
	private boolean isCreate = true;

	/**
	 * Runs in onCreate before setContentView and setTitleViewsVisibility, so hasHeader is already
	 * read when title visibility is decided.
	 */
	void initExtras()
	{
		Extras = getIntent().getExtras();
		if (Extras != null)
		{
			hasHeader = Extras.getBoolean("hasHeader", true);
			isCreate = Extras.getBoolean("isCreate", true);
		}

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads on every resume, so the grid matches the manager's current module list each time
		// the activity returns to the foreground.
		getTotalModles();
	}

	@Override
	protected void CallbackHandler(int eventID, int landevid, int reason)
	{
		super.CallbackHandler(eventID, landevid, reason);
		Log.Activity.d("xxxddd linkage mode event = "+eventID);
		// Cases fall through with no break: a user, home or home-device change checks rules,
		// reloads modules and broadcasts the family update; a share-register success reloads and
		// broadcasts; deletion by the creator only broadcasts.
		switch (eventID)
		{
			case CLib.LA_USER_CHANGED :
			case CLib.LA_HOME_CHANGED :
			case CLib.LA_HOME_ADDDEV_CHANGED :
				checkBroadcastRules();
			case CLib.LA_HOME_SHARE_REGISTER_SUCCESSED :
				getTotalModles();
			case CLib.LA_HOME_SHRED_DELETED_BY_CREATOR :
				sendUpdateFamilyBroadcast(eventID, reason);
				break;
			// An offline register failure only shows a toast, without reloading or broadcasting.
			case CLib.LA_HOME_SHARE_REGISTOR_FAILED_OFFLINE :
				AlertToast.showAlert(this, getString(R.string.linage_scanqr_nolink_server));
				break;
			default :
				break;
		}

	}

	/**
	 * Broadcasts hasRule true only when rules exist and the header is shown; in every other case
	 * nothing is sent, and no false value is ever broadcast.
	 */
	private void checkBroadcastRules()
	{
		ArrayList<LnkgRuleExport> rules = LinkageManager.getInstance().getRules();

		if ((rules != null) && (rules.size() > 0) && hasHeader)
		{
			Intent intent = new Intent("broadcast_whether_has_rule");
			intent.putExtra("hasRule", true);
			sendBroadcast(intent);
		}
	}
	
	
	/**
	 * Passes the library event id and reason on as the EventId and ErrNo extras.
	 */
	private void sendUpdateFamilyBroadcast(int eventID, int reason){
        Intent i = new Intent("broadcast_intent_action_update_family");
        i.putExtra("EventId", eventID);
        i.putExtra("ErrNo", reason);
        sendBroadcast(i);
    }

	/**
	 * Relies on staggeredList, staggeredAdpter and footView from initSubView. When the manager
	 * returns null, TotalModules becomes null and the adapter keeps its old list, but getCount
	 * then reports zero.
	 */
	private void getTotalModles()
	{

		TotalModules = LinkageManager.getInstance().getModuels();

		if (TotalModules != null )
		{
			checkBroadcastRules();

			System.out.println("--Grid-TotalModules: " + TotalModules.size());
			// The footer is removed first so that repeated reloads never add a second copy; it is
			// added back only while the manager reports out-of-date data.
			staggeredList.removeFooterView(footView);
			if(LinkageManager.getInstance().isOutOfDate()){
				staggeredList.addFooterView(footView);
			}
			staggeredAdpter.setData(TotalModules);
			staggeredAdpter.notifyDataSetChanged();
			
		}

	}

	/**
	 * Keeps its own list reference from the constructor or setData, while getCount and getItem
	 * also consult the outer TotalModules and the manager's out-of-date flag.
	 */
	public class ModulesAdpter extends BaseAdapter
	{
		ArrayList<LnkgModuleExport> modulesList = new ArrayList<LnkgModuleExport>();
		Context context;
		/**
		 * Maximum images per row: 3 for the first image group and 4 for the second.
		 */
		private static final int LINE_IFDEV_MAX = 3;
		private static final int LINE_THENDEV_MAX = 4;

		public ModulesAdpter(ArrayList<LnkgModuleExport> modulesList)
		{
			this.context = CLibApplication.getAppContext();
			this.modulesList = modulesList;

		}

		/**
		 * Returning zero hides every card while data is out of date, so only the header and footer
		 * remain.
		 */
		@Override
		public int getCount()
		{
			if(TotalModules == null || LinkageManager.getInstance().isOutOfDate()){
				return 0;				
			} else{
				return modulesList.size();
			}
			
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the boxed integer 0, not a module, when TotalModules is null.
			if (TotalModules == null)
				return 0;
			return modulesList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A fresh row is inflated on every call and convertView is not reused, so setTag only
			// attaches the new holder to this new view.
			ViewHolder viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.linkage_list_devstitle, null);
			viewHolder.lin_bar = (LinearLayout) convertView
					.findViewById(R.id.lin_bar);
			viewHolder.lin_main = (LinearLayout) convertView
					.findViewById(R.id.lin_main);
			viewHolder.linTop1 = (LinearLayout) convertView
					.findViewById(R.id.linTop1);
			viewHolder.linTop2 = (LinearLayout) convertView
					.findViewById(R.id.linTop2);

			viewHolder.txt_add = (TextView) convertView
					.findViewById(R.id.txt_add);

			viewHolder.txtDesp = (TextView) convertView
					.findViewById(R.id.centertxt_module_des);


			// Margins are set on the left, top and right with none at the bottom, and padding is
			// set only at the top.
			int marginToVal = LinkageViewByScreenUtils.getModulesStaggItemMargin();
			int paddingTopVal = LinkageViewByScreenUtils.getModulesStaggItemPadding(); 
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)(viewHolder.lin_main.getLayoutParams());
			params.setMargins(marginToVal, marginToVal, marginToVal, 0);
			viewHolder.lin_main.setPadding(0, paddingTopVal, 0, 0); 
			LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getModulesStaggItemDespFont(), viewHolder.txtDesp);
			LinkageViewByScreenUtils.setTextSize(LinkageViewByScreenUtils.getModulesStaggItemAddFont(), viewHolder.txt_add);
			int w = ViewGroup.LayoutParams.MATCH_PARENT;
			int h = LinkageViewByScreenUtils.getModulesStaggItemAddH();
			LinkageViewByScreenUtils.setLayoutParams(w, h, viewHolder.txt_add);
			convertView.setTag(viewHolder);

			if (modulesList != null)
			{
				LnkgModuleExport mode = modulesList.get(position);
				if (mode != null)
				{
					setViewBg(viewHolder.lin_main, mode);

					viewHolder.txtDesp.setText(String.valueOf(mode.module_name));

					// Group 1 takes if_image with up to 3 per row; group 2 takes then_image with
					// up to 4 per row.
					setImgShow(viewHolder.linTop1, 1, mode);
					setImgShow(viewHolder.linTop2, 2, mode);
					setClickListener(viewHolder, mode);
				}
			}

			return convertView;
		}

		/**
		 * The listener goes on lin_bar only, not on the whole card.
		 */
		private void setClickListener(ViewHolder viewHolder,
				final LnkgModuleExport module)
		{
			viewHolder.lin_bar.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// When the manager reports modules as not editable, a connection-failure toast
					// is shown and nothing opens.
					if (!LinkageManager.getInstance().isModuleEditable())
					{
						AlertToast.showAlert(context,
								getString(R.string.err_connection_fail));
						return;
					}
					if (module.getAbility() == LnkgModuleExport.ABILITY.ALL)
					{
						// These writes go into the shared Extras bundle from the launching intent,
						// so later pages and the share button receive the last moduleId put here.
						// When the activity was started without extras, an empty bundle is
						// created here first.
						if (Extras == null)
							Extras = new Bundle();
						Extras.putInt("moduleId", module.module_id);
						Extras.putBoolean("isCreate", isCreate);
						UIHelper.showPage(ModulesListActivity.this,
								SetModulesTrigerActivity.class, Extras);
					}
					else
					{
						// Other abilities get the low-version tip, with its "[@]" placeholder
						// replaced by the app name.
						AlertToast.showAlert(
								context,
								getString(
										R.string.linage_app_version_low_tip).replace(
										"[@]", getString(R.string.app_name)));
					}

				}
			});

		}

		private void setImgShow(LinearLayout lin, int type,
				LnkgModuleExport module)
		{

			// Any type other than 1 or 2 leaves the container untouched.
			if (type == 1)
			{
				int imgwid = LinkageViewByScreenUtils.getModulesStaggItemIfImgWidith();
				setDevImgs(lin, 1, LINE_IFDEV_MAX, module.if_image, imgwid);
			}
			else if (type == 2)
			{
				int imgwid = LinkageViewByScreenUtils.getModulesStaggItemThenImgWidith();
				setDevImgs(lin, 2, LINE_THENDEV_MAX, module.then_image, imgwid);
			}
		}

		/**
		 * Lays out full rows of maxitemnum images, then one partial row for any leftovers.
		 * Example: 7 images with a maximum of 3 gives lineCout 2 and lineItems 1, so the rows hold
		 * indices 0–2, 3–5 and 6. A null list returns before removeAllViews, so earlier images
		 * stay.
		 */
		private void setDevImgs(LinearLayout lin, int ifthen, int maxitemnum,
				ArrayList<String> imgNames, int itemImgWidith)
		{
			if (imgNames == null)
				return;
			lin.removeAllViews();
			int imgCout = imgNames.size();
			int lineCout = imgCout / maxitemnum;
			int lineItems = imgCout % maxitemnum;
			for (int i = 0; i < lineCout; i++)
			{
				LinearLayout linLine = new LinearLayout(context);
				// devImgs gathers only this row's paths, and each image is added from the path
				// just stored.
				ModuleDevsImgs devImgs = new ModuleDevsImgs();
				devImgs.imgPaths = new ArrayList<String>(); 
				for (int j = 0; j < maxitemnum; j++)
				{
					String currenName = imgNames.get((i * maxitemnum) + j);
					devImgs.imgPaths.add(currenName);
					addDevImgs(linLine, devImgs.imgPaths.get(j), itemImgWidith);
				}
				// 10 px of top padding separates consecutive rows.
				linLine.setPadding(0, 10, 0, 0);
				lin.addView(linLine);
			}

			if (lineItems > 0)
			{
				LinearLayout linLine = new LinearLayout(context);
				ModuleDevsImgs devImgs = new ModuleDevsImgs();
				devImgs.imgPaths = new ArrayList<String>(); 
				// Index of the first leftover image; this is 6 in the 7-image example.
				int zoneCount = lineCout * maxitemnum;
				for (int i = 0; i < lineItems; i++)
				{
					String currenName = imgNames.get(zoneCount + i);
					devImgs.imgPaths.add(currenName);
					addDevImgs(linLine, devImgs.imgPaths.get(i), itemImgWidith);
				}
				linLine.setPadding(0, 10, 0, 0);
				lin.addView(linLine);
			}
		}

		/**
		 * The pressed state keeps the RGB and halves the alpha. Example: 0xCC3366FF gives alpha
		 * 204, pressed alpha 102 (0x66), so pressColor is 0x663366FF. The mask after the shift
		 * removes the sign bits that the arithmetic shift copies down.
		 */
		public void setViewBg(View view, LnkgModuleExport mode)
		{
			int num = mode.bgColor;
			int alpha = ((num & 0xff000000) >> 24) & 0xff;
			int color = num & 0x00ffffff;
			int pressAlpha = alpha / 2;
			int pressColor = (pressAlpha << 24) | color;
			view.setBackgroundDrawable(buildViewBg(mode.bgColor, mode.bgColor, pressColor, pressColor, 0));
		}

		/**
		 * Callers must call notifyDataSetChanged afterwards, as getTotalModles does.
		 */
		public void setData(ArrayList<LnkgModuleExport> modulesList)
		{
			this.modulesList = modulesList;
		}

	}

	/**
	 * Filled in getView and attached to each row with setTag.
	 */
	class ViewHolder
	{
		public LinearLayout lin_bar, lin_main;
		public LinearLayout linTop1;
		public LinearLayout linTop2;
		public TextView txt_add;
		public TextView txtDesp;
	}

	@Override
	@TargetApi(11)
	protected void initSubView()
	{
		super.initSubView();

		// The grid is looked up before getFootView runs, because the footer is inflated with the
		// grid as its parent.
		staggeredList = (StaggeredGridView) findViewById(R.id.grid_view);
		header = getLayoutInflater().inflate(R.layout.linkage_modules_title,null);
		footView = getFootView();
		// The header is inflated either way; without hasHeader it is only passed to
		// removeHeaderView.
		if (hasHeader)
			staggeredList.addHeaderView(header);
		else
			staggeredList.removeHeaderView(header);

		// The adapter starts with the current TotalModules, an empty list until the first reload.
		staggeredAdpter = new ModulesAdpter(TotalModules);
		if (Build.VERSION.SDK_INT <= 11)
		{// older platforms use the SDK 8 adapter path
			staggeredList.setAdapterSDK8(staggeredAdpter);
		}
		else
		{
			staggeredList.setAdapter(staggeredAdpter);
		}

		// Header views are looked up even when the header is not added, so setViewsByScreen can
		// size all of them.
		lin_modules_header = (LinearLayout) header
				.findViewById(R.id.lin_modules_header);
		
		txt_header_left_big = (TextView) header.findViewById(R.id.txt_header_left_big);
		txt_header_left_desp = (TextView) header.findViewById(R.id.txt_header_left_desp);
		txt_header_right_big = (TextView) header.findViewById(R.id.txt_header_right_big);
		txt_header_right_desp = (TextView) header.findViewById(R.id.txt_header_right_desp);
		
		img_header_left = (ImageView) header.findViewById(R.id.img_header_left);
		img_header_right1 = (ImageView) header.findViewById(R.id.img_header_right1);
		img_header_right2 = (ImageView) header.findViewById(R.id.img_header_right2);
		txt_add_desp = (TextView) header.findViewById(R.id.txt_add_desp);
		txt_add_desp_small = (TextView) header.findViewById(R.id.txt_add_desp_small);
		img_tangle = (ImageView) header.findViewById(R.id.img_tangle);
		
		setViewsByScreen();
				
	}
	
	/**
	 * Sizes the header's parts from the screen helper's values; both image sizes use a width
	 * getter for width and height, so the images are square.
	 */
	private void setViewsByScreen()
	{
		int w = ViewGroup.LayoutParams.MATCH_PARENT;
		int h = LinkageViewByScreenUtils.getModulesStaggHeaderDevHeight();
		LinkageViewByScreenUtils.setLayoutParams(w, h, lin_modules_header);
		
		int txtSize = LinkageViewByScreenUtils.getModulesStaggHeaderBigFont();
		LinkageViewByScreenUtils.setTextSize(txtSize, txt_header_left_big, txt_header_right_big);
		
		txtSize = LinkageViewByScreenUtils.getModulesStaggHeaderDespFont();
		LinkageViewByScreenUtils.setTextSize(txtSize, txt_header_left_desp, txt_header_right_desp);
		
		int imgW = LinkageViewByScreenUtils.getModulesStaggHeaderImgWidith();
		int imgH = LinkageViewByScreenUtils.getModulesStaggHeaderImgWidith();
		LinkageViewByScreenUtils.setLayoutParams(imgW, imgH, img_header_left, img_header_right1, img_header_right2);
		
		txtSize = LinkageViewByScreenUtils.getModulesStaggHeaderAddFont();
		LinkageViewByScreenUtils.setTextSize(txtSize, txt_add_desp);
		
		txtSize = LinkageViewByScreenUtils.getModulesStaggHeaderAddSamllFont();
		LinkageViewByScreenUtils.setTextSize(txtSize, txt_add_desp_small);
		
		imgW = LinkageViewByScreenUtils.getModulesStaggHeaderTangleWidth();
		imgH = LinkageViewByScreenUtils.getModulesStaggHeaderTangleWidth();
		LinkageViewByScreenUtils.setLayoutParams(imgW, imgH, img_tangle);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// bitmapUtil must exist before any row is built, because addDevImgs draws every image
		// through it.
		bitmapUtil = BitmapUtils.getInstance(this);
		initExtras();
		setContentView(R.layout.page_linkage_modulelist);
		setTitleViewsVisibility();
		this.setTitle(getString(R.string.linage_newlink_title));
	}
	
	/**
	 * Opens the share group page with the same Extras bundle, then finishes this activity.
	 */
	protected void addTitleBtn()
	{
		addTitleButton(R.drawable.air_share, new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				UIHelper.showPage(ModulesListActivity.this, LinkageShareGroupActivity.class, Extras);
				finish();
			}
		});
	}

	private void setTitleViewsVisibility()
	{
		// The title and back button are shown only when there is no grid header.
		if (!hasHeader)
		{
			setTitleVisibility(true);
			setBackButtonVisibility(true);
		}
		else
		{
			setTitleVisibility(false);
			setBackButtonVisibility(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Handles only the first back press, ignoring repeats. With a header, it calls
		// gotoBackground instead of finishing; other keys go to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
		{
			if (hasHeader)
				gotoBackground();
			else
				ModulesListActivity.this.finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private View getFootView(){
		LayoutInflater mInflater = LayoutInflater.from(this);
		
		// With attachToRoot false, the grid supplies only layout parameters and the footer is not
		// attached here.
		View footView = mInflater.inflate(R.layout.rule_none_dev_footer_view, staggeredList, false);
		TextView txtDes = (TextView) footView.findViewById(R.id.tv_none_dev_desp);
		txtDes.setText(getString(R.string.linage_app_version_low_tip).replace(
				"[@]", getString(R.string.app_name)));
		
		return footView;
	}

	/**
	 * Each image is a square of the given width with weight 1, so the images in a row share its
	 * width; each is tinted white through a colour filter.
	 */
	private void addDevImgs(LinearLayout linItem, String imgPath, int width)
	{

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
		params.height = width;
		params.width = width;
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.weight = 1;
		ImageView img = new ImageView(this);
		bitmapUtil.display(img, imgPath);
		img.setLayoutParams(params);
		img.setColorFilter(getResources().getColor(R.color.white));

		linItem.setGravity(Gravity.CENTER_HORIZONTAL);
		// The row's layout params are reset on every image added, always to the same value.
		linItem.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		linItem.addView(img);
	}

	/**
	 * Both states use a 1 dp stroke and the given radius; the pressed drawable fills two slots of
	 * the state list and the normal drawable the last.
	 */
	private Drawable buildViewBg(int fillColor, int linStroke,
			int pressFillColor, int pressStroke, int radius)
	{
		Drawable drawable = null;
		GradientDrawable nomalDrawable = ViewUtils.buildShapeStrokeDrawable(
				fillColor, linStroke, MyUtils.dip2px(this, 1), radius);
		GradientDrawable pressDrawable = ViewUtils.buildShapeStrokeDrawable(pressFillColor,
				pressStroke, MyUtils.dip2px(this, 1), radius);
		drawable = ViewUtils.buildStateListDrawable(null,
				pressDrawable, pressDrawable, nomalDrawable);
		return drawable;
	}

}
