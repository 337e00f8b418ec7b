/*
 * Adapter for a grid of user-defined keys. setViewSize, setColum and setKeyData supply its input,
 * then finishLayout stores the application context and derives cell width, cell height and row
 * count from the view size. getView inflates a cell once and sizes it through a ViewHolder kept in
 * the view tag. On every call it also refreshes the cell's label or add icon and rebinds click
 * handlers. Clicks report the tapped item's key_id to a ClickGridListener, where a trailing item
 * with key_id -1 stands for an "add" cell.
 */
package com.ixnezo.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.ixnezo.clib.RcUserKeyInfo;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public class LearnGridAdapter extends BaseAdapter {

	/**
	 * Items in display order; when setKeyData is asked for the add cell, the last entry is a
	 * placeholder whose key_id is -1.
	 */
	private ArrayList<RcUserKeyInfo> gridInfo;
	/**
	 * Cell height is 0.9 of cell width, and the square key button takes 0.6 of cell width.
	 */
	private static final float GRID_HEIGHT_RATE = (float) 0.9;
	private static final float GRID_BUTTON_RATE = (float) 0.6;
	/**
	 * Set only by finishLayout; getView and the holders use it for inflating and for resources, so
	 * finishLayout must run before the grid is drawn.
	 */
	private Context ctx;
	private boolean addKey;
	private int viewWidth;
	private int viewHeight;
	private int gridColum;
	private int gridRow;
	private float gridWidth;
	private float gridHeight;
	private ClickGridListener clickGridListener;
	
	
	
	public LearnGridAdapter() {
		super();
		gridInfo = new ArrayList<RcUserKeyInfo>();
		addKey = false;
		viewHeight = viewWidth = 0;
		gridColum = 0;
		gridRow = 0;
		gridWidth = gridHeight = 0;
	}

	public int getGridRow() {
		return gridRow;
	}

	/**
	 * Width is split into equal columns, and rows are the whole cells that fit the height:
	 * viewWidth 1080 with 4 columns gives gridWidth 270 and gridHeight 243, so viewHeight 1000
	 * gives gridRow 4. viewWidth / gridColum is integer division, and a gridColum of zero throws
	 * ArithmeticException.
	 */
	private void calcGridSize() {
		gridWidth = viewWidth / gridColum;
		gridHeight = gridWidth * GRID_HEIGHT_RATE;
		gridRow = (int) (viewHeight / gridHeight);
	}

	public void finishLayout(Context ctx) {
		this.ctx = ctx.getApplicationContext();
		calcGridSize();
	}

	@Override
	public int getCount() {
		return gridInfo.size();
	}

	@Override
	public RcUserKeyInfo getItem(int arg) {
		return gridInfo.get(arg);
	}

	@Override
	public long getItemId(int arg) {
		// key_id is widened to the long id, so the placeholder reports -1.
		return gridInfo.get(arg).key_id;
	}

	class ViewHolder {
		BaseButton key;
		View bar;

		/**
		 * Runs only when a cell is freshly inflated, so sizes and colours are set once per view
		 * and recycled views keep them.
		 */
		public void initView(View convertView, int index) {
			key = (BaseButton) convertView.findViewById(R.id.panel_key);
			bar = convertView.findViewById(R.id.container);
			AbsListView.LayoutParams params = (AbsListView.LayoutParams) bar.getLayoutParams();
			// The root is inflated without a parent, so its layout params can be null and are then
			// created with the current gridHeight.
			if(params == null){
				params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) gridHeight);
			}else{
				params.height = (int) gridHeight;
			}
			bar.setLayoutParams(params);
			initKeyView(index);
		}

		private void initKeyView(int index) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) key.getLayoutParams();
			// For example, a gridWidth of 270 gives a 162-pixel square button.
			params.width = (int) (gridWidth * GRID_BUTTON_RATE);
			params.height = (int) (gridWidth * GRID_BUTTON_RATE);
			key.setLayoutParams(params);
			int strokeColor = ctx.getResources().getColor(R.color.white);
			int colorFrom = ctx.getResources().getColor(R.color.panel_bg);
			int colorTo = AppStyleManager.getStyleRGBColor(ctx);
			key.setColors(colorFrom, colorTo);
			key.setStrok(strokeColor, 2);
			key.setShape(3);
		}

		// 刷新单个Grid
		private void refreshGrid(int index) {
			// The -1 placeholder shows the add image; real keys show their name in at most two
			// lines with 10dp side padding.
			if (gridInfo.get(index).key_id == -1) {
				key.setStyle(2);
				key.setImageRid(R.drawable.learn_add_btn);
			} else {
				key.setStyle(1);
				key.setTextMaxLine(2);
				int padding = ScreenUtil.dp2px(ctx, 10);
				key.setTextPadding(padding, 0, padding, 0);
				key.setTextColor(ctx.getResources().getColor(R.color.white));
				key.setText(gridInfo.get(index).name);
			}
		}
		
		/**
		 * The index is captured by the listeners, so each getView replaces them to match the item
		 * the recycled view now shows.
		 */
		public void setKeyClickListener(final int index){
			key.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(clickGridListener != null){
						clickGridListener.onClickGrid(gridInfo.get(index).key_id);
					}
				}
			});
			// A long press is registered only for real keys.
			if(gridInfo.get(index).key_id != -1){
				key.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if(clickGridListener != null){
							clickGridListener.onLongClickGrid(gridInfo.get(index).key_id);
						}
						// Returning true consumes the long press, so no plain click follows.
						return true;
					}
				});
			}
		}
	}
	
	@Override
	public View getView(int index, View oldView, ViewGroup arg2) {
		ViewHolder holder = null;
		View ret = null;
		// A null oldView means a new cell; otherwise the holder saved in its tag is reused.
		if(oldView == null){
			ret = LayoutInflater.from(ctx).inflate(R.layout.self_define_key, null);
			holder = new ViewHolder();
			holder.initView(ret, index);
			ret.setTag(holder);
		}else{
			ret = oldView;
			holder = (ViewHolder) ret.getTag();
		}
		holder.refreshGrid(index);
		holder.setKeyClickListener(index);
		return ret;
	}


	public void setKeyData(ArrayList<RcUserKeyInfo> userKey, boolean addgrid) {
		// Appends to the items already held rather than replacing them; the placeholder, when
		// requested, goes after the new keys.
		gridInfo.addAll(userKey);
		addKey = addgrid;
		if (addKey) {
			RcUserKeyInfo info = new RcUserKeyInfo();
			info.key_id = -1;
			gridInfo.add(info);
		}
	}

	public void setViewSize(int width, int height) {
		viewWidth = width;
		viewHeight = height;
	}

	public void setColum(int colum) {
		gridColum = colum;
	}
	
	public void setClickListener(ClickGridListener listener){
		clickGridListener = listener;
	}
	
	public interface ClickGridListener{
		public void onClickGrid(byte keyId);

		public void onLongClickGrid(final byte keyId);
	}


}
