/*
 * Lets the user reorder the app's function tabs on a drag-and-drop grid, choose one of two
 * equipment sort modes, and save both. The inner adapter builds one page of items from the stored
 * tab order, or from a default set of six. The grid then reads and changes that page through the
 * adapter's callbacks. When the title-bar check button is pressed, the page's item order is mapped
 * back to activity classes by display name and compared with the stored order. If nothing changed,
 * the screen closes. Otherwise the new order is stored and an app restart is offered.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.Config;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.ixnezo.view.dragdropgrid.DragDropGridItem;
import com.ixnezo.view.dragdropgrid.DragDropGridPage;
import com.ixnezo.view.dragdropgrid.OnPageChangedListener;
import com.ixnezo.view.dragdropgrid.PagedDragDropGrid;
import com.ixnezo.view.dragdropgrid.PagedDragDropGridAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SystemDiyActivity extends BaseActivity {
	private PagedDragDropGrid gridview;
	private ImageView image_sort_by_area;
	private ImageView image_sort_by_type;
/**
 * Set when the user declines the restart; while it is true, a later save stores the order and asks
 * again even if nothing changed. It is reset to false on each onCreate.
 */
private boolean needreboot;
	/**
	 * Created in initGrid and read by the save button, which returns without saving anything while
	 * this is still null.
	 */
	private DragDropGridAdapter adapter;

	/**
	 * Keeps the grid's pages in a list; the constructor adds exactly one page and nothing else
	 * adds more, so page 0 holds every item and the move-to-next/previous-page methods find no
	 * neighbour page and do nothing.
	 */
	public class DragDropGridAdapter implements PagedDragDropGridAdapter {

		List<DragDropGridPage> pages;
		private Context context;

		public DragDropGridAdapter(Context context) {
			pages = new ArrayList<DragDropGridPage>();
			this.context = context;

			DragDropGridPage page = new DragDropGridPage();
			List<DragDropGridItem> items = new ArrayList<DragDropGridItem>();
			// The stored order is an array of activity class names and is used only when it has at
			// least five entries. Each recognised name becomes one item, in stored order, and
			// unrecognised names are skipped. For example, [Scene, Equipment, Camera, Area,
			// AlarmLog] gives items 3, 1, 2, 5, 4 in that order.
			String[] sys =  Config.getInstance(SystemDiyActivity.this).getSystemDiy();
			if(sys != null && sys.length >=5) {
				for(int i=0; i<sys.length; i++) {
				String str = sys[i];
				if(str.equals(EquipmentListActivity.class.getName())){
					items.add(new DragDropGridItem(1,
							getString(R.string.tab_equipment),
							R.drawable.fun_eq_color));
				}else if(str.equals(CameraListActivity.class.getName())) {
					items.add(new DragDropGridItem(2,
							getString(R.string.tab_camera),
							R.drawable.fun_video_color));
				}else if(str.equals(SceneListActivity.class.getName())) {
					items.add(new DragDropGridItem(3,
							getString(R.string.tab_scene),
							R.drawable.fun_scene_color));
				}else if(str.equals(AlarmLogListActivity.class.getName())) {
					items.add(new DragDropGridItem(4,
							getString(R.string.tab_safe),
							R.drawable.fun_safe_color));
				}else if(str.equals(AreaActivity.class.getName())) {
					items.add(new DragDropGridItem(5,
							getString(R.string.tab_area),
							R.drawable.sys_area));
				}else if(str.equals(HealthActivity.class.getName())) {
					items.add(new DragDropGridItem(5,
							getString(R.string.health),
							R.drawable.fun_health_color));
				}
				}
				
			}else {
			// Fallback when nothing usable is stored: all six tabs in a fixed order with ids 1 to
			// 6.
			items.add(new DragDropGridItem(1,
					getString(R.string.tab_equipment),
					R.drawable.fun_eq_color));
			items.add(new DragDropGridItem(2,
					getString(R.string.tab_camera),
					R.drawable.fun_video_color));
			items.add(new DragDropGridItem(3,
					getString(R.string.tab_scene),
					R.drawable.fun_scene_color));
			items.add(new DragDropGridItem(4,
					getString(R.string.tab_safe),
					R.drawable.fun_safe_color));
			items.add(new DragDropGridItem(5,
					getString(R.string.tab_area),
					R.drawable.sys_area));
			items.add(new DragDropGridItem(6,
					getString(R.string.health),
					R.drawable.fun_health_color));
			}
			// The single page receives the list built above; from here on the grid's drags and
			// swaps act on this page.
			page.setItems(items);
			pages.add(page);

		}

		private DragDropGridPage getPage(int index) {
			return pages.get(index);
		}

		private DragDropGridItem getItem(int page, int index) {
			return this.itemsInPage(page).get(index);
		}

		public int columnCount() {
			return -1;
		}

		public int deleteDropZoneLocation() {
			return 2;
		}

		public void deleteItem(int page, int index) {
			getPage(page).deleteItem(index);
		}

		public int itemCountInPage(int pageNumber) {
			return itemsInPage(pageNumber).size();
		} 

		public List<DragDropGridItem> itemsInPage(int pageNumber) {
			// An index past the last page yields an empty immutable list instead of an exception,
			// so itemsInPage(1) is empty here because only page 0 exists.
			List<DragDropGridItem> items = (pages.size() > pageNumber) ? items = pages
					.get(pageNumber).getItems()
					: Collections.<DragDropGridItem> emptyList();
			return items;
		}

		public void moveItemToNextPage(int page, int index) {
			// Only moves when a later page exists; with one page, nextPage is 1 and pageCount() is
			// 1, so the call is a no-op.
			int nextPage = page + 1;
			if (nextPage < pageCount()) {
				DragDropGridPage previousPage = getPage(page);
				DragDropGridItem item = previousPage.removeItem(index);
				getPage(nextPage).addItem(item);
			}
		}

		public void moveItemToPreviousPage(int page, int index) {
			int previousPage = page - 1;
			if (previousPage >= 0) {
				DragDropGridPage currentPage = getPage(page);
				DragDropGridItem item = currentPage.removeItem(index);
				getPage(previousPage).addItem(item);
			}
		}

		public int pageCount() {
			return pages.size();
		}

		public void printLayout() {
			int pageNo = 0;
			for (DragDropGridPage page : pages) {
				Log.d("Page", Integer.toString(pageNo++));
				for (DragDropGridItem item : page.getItems()) {
					Log.d("Item", Long.toString(item.getId()));
				}
			}

		}

		public int rowCount() {
			return -1;
		}

		public boolean showRemoveDropZone() {
			return true;
		}

		public void swapItems(int page, int index1, int index2) {
			getPage(page).swapItems(index1, index2);
		}

		/**
		 * Builds each cell as a vertical layout: the item's icon with 15 px padding on every side,
		 * above its name in black text centred horizontally.
		 */
		public View view(int page, int index) {
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.VERTICAL);

			ImageView imageView = new ImageView(context);
			DragDropGridItem item = getItem(page, index);
			imageView.setImageResource(item.getDrawable());
			imageView.setPadding(15, 15, 15, 15);
			linearLayout.addView(imageView);

			TextView textView = new TextView(context);
			textView.setTag("text");
			textView.setText(item.getName());
			textView.setTextColor(0xff000000);
			textView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			textView.setLayoutParams(new ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			linearLayout
					.setLayoutParams(new LinearLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
							android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			linearLayout.addView(textView);
			return linearLayout;
		}

	}

	 /**
	  * Bundle key under which the grid's current page index is saved and restored.
	  */
	 private String CURRENT_PAGE_KEY = "CURRENT_PAGE_KEY";

	private void getDevIndo() {
	}

	private void initGrid() {

		adapter = new DragDropGridAdapter(this);
		gridview.setAdapter(adapter);

		gridview.setOnPageChangedListener(new OnPageChangedListener() {

			public void onPageChanged(PagedDragDropGrid source, int newPage) {
				
			}
		});

	}
	/**
	 * The new order has already been stored when this dialog appears, so answering "no" does not
	 * undo it; it only sets needreboot. "Yes" starts SplashActivity and then dismisses the dialog.
	 */
	private void showConfirmDialog()
	{
		CustomDialog dlg = new CustomDialog(this);
		dlg.setTitle(getString(R.string.reboot_app_now)).setMessage(getString(R.string.do_you_reboot_app_now));
		dlg.setPositiveButton(getString(R.string.common_yes), new CustomDialogInterface.OnClickListener() {
			
			public void onClick(CustomDialogInterface dialog, int which, CharSequence msg) {
				Intent intent = new Intent();
				intent.setClass(SystemDiyActivity.this, SplashActivity.class);
				SystemDiyActivity.this.startActivity(intent);
				dialog.dismiss();
			}
		});
		dlg.setNegativeButton(getString(R.string.common_no), new CustomDialogInterface.OnClickListener() {
			
			public void onClick(CustomDialogInterface dialog, int which, CharSequence msg) {
				needreboot = true;
				dialog.dismiss();
			}
		});
		dlg.show();
	}
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		// Routes clicks on the two sort icons; any other id only gets the base class handling.
		switch (v.getId()) {
		case R.id.ImageView_page_sys_diy_eq_sort_by_area:
			onClickEqSortByArea();
			break;
		case R.id.ImageView_page_sys_diy_eq_sort_by_type:
			onClickEqSortByType();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		gridview = (PagedDragDropGrid) findViewById(R.id.PagedDragDropGrid_page_sys_diy);
		image_sort_by_area = (ImageView) findViewById(R.id.ImageView_page_sys_diy_eq_sort_by_area);
		image_sort_by_type = (ImageView) findViewById(R.id.ImageView_page_sys_diy_eq_sort_by_type);
		setSubViewOnClickListener(image_sort_by_area);
		setSubViewOnClickListener(image_sort_by_type);
	}

	/**
	 * The two icons act as a toggle where exactly one is visible. That visibility is the selected
	 * mode, which the save button reads back.
	 */
	public void onClickEqSortByArea() {
		image_sort_by_area.setVisibility(View.VISIBLE);
		image_sort_by_type.setVisibility(View.INVISIBLE);
	}

	public void onClickEqSortByType() {
		image_sort_by_type.setVisibility(View.VISIBLE);
		image_sort_by_area.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_sys_diy);
		setTitleVisibility(true);
		setTitle(getString(R.string.sys_settings_title));
		initGrid();
		setTitle(getString(R.string.sys_settings_diy));
		// A stored mode of 2 shows the by-type icon; any other value, including 1, shows the
		// by-area icon.
		int sort = ConfigUtils.getSystemDiyEqSort();
		if (sort == 2) {
			image_sort_by_area.setVisibility(View.INVISIBLE);
			image_sort_by_type.setVisibility(View.VISIBLE);
		} else {
			image_sort_by_area.setVisibility(View.VISIBLE);
			image_sort_by_type.setVisibility(View.INVISIBLE);
		}
		needreboot = false;
		addTitleButton(R.drawable.com_navigation_accep_white,
				new View.OnClickListener() {

					public void onClick(View v) {
						boolean equal = true;
						if (adapter != null) {
							// Stores 1 when the area icon is visible, otherwise 2. This happens
							// before the tab order is compared, so the sort mode is saved even
							// when the order is unchanged.
							if (image_sort_by_area.getVisibility() == View.VISIBLE) {
								ConfigUtils.setSystemDiyEqSort(1);
							} else {
								ConfigUtils.setSystemDiyEqSort(2);
							}
						}else
						{
							return;
						}

						List<DragDropGridItem> list = adapter.itemsInPage(0);
						// Maps each item back to its activity by comparing display names with the
						// same string resources the adapter used, so the array follows the user's
						// current on-screen order.
						Class[] classes = new Class[list.size()];
						for(int i=0; i<list.size(); i++) {
							DragDropGridItem item = list.get(i);
							if(item.getName().equals(getString(R.string.tab_equipment))) {
								classes[i] = EquipmentListActivity.class;
							}else if(item.getName().equals(getString(R.string.tab_camera))) {
								classes[i] = CameraListActivity.class;
							}else if(item.getName().equals(getString(R.string.tab_scene))) {
								classes[i] = SceneListActivity.class;
							}else if(item.getName().equals(getString(R.string.tab_safe))) {
								classes[i] = AlarmLogListActivity.class;
							}else if(item.getName().equals(getString(R.string.tab_area))) {
								classes[i] = AreaActivity.class;
							}else if(item.getName().equals(getString(R.string.health))) {
								classes[i] = HealthActivity.class;
							}
						}
						String []oldstr = ConfigUtils.getSystemDiy();
						// The orders count as equal only if they have the same length and the same
						// class name at each position. For example, a stored [Equipment, Camera,
						// Scene, AlarmLog, Area, Health] against the current [Camera, Equipment,
						// ...] differs at index 0, so equal becomes false.
						if(oldstr == null || oldstr.length != list.size()){
							equal = false;
						}else{
							for(int i=0; i<classes.length; i++) {
								if(!classes[i].getName().equals(oldstr[i])) {
									equal = false;
									break;
								}
							}
						}
						// Finishing without storing happens only when the order is unchanged and
						// no earlier restart was declined in this activity instance.
						if(equal == true && needreboot == false)
						{
							AlertToast.showAlert(SystemDiyActivity.this,
									getString(R.string.config_save_ok));
							SystemDiyActivity.this.finish();
						}else {
							ConfigUtils.setSystemDiy(classes);
							showConfirmDialog();
						}
						
					}
				});

	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Returns the grid to the page index written by onSaveInstanceState under the same key.
		int currentPageIndex = savedInstanceState.getInt(CURRENT_PAGE_KEY);
		gridview.restoreCurrentPage(currentPageIndex);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt(CURRENT_PAGE_KEY, gridview.currentPage());
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		getDevIndo();
	}

}
