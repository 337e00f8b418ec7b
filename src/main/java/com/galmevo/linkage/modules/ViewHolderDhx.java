/*
 * Binds a list row that lets the user pick any subset of devices, kept as a bitmask in the first
 * element of the item's setValue list, where bit i marks device i. setViewHolder trims that mask
 * to the device count, sizes the horizontal list and wires an "all" toggle. The inner adapter
 * draws one numbered circle per device from the same bits, and its holder toggles a bit on click.
 * Every click writes back into export.setValue and then refreshes the "all" circle and label, so
 * they stay in step with the mask.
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

import com.ixnezo.view.HorizontalListView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;

public class ViewHolderDhx  extends  CommViewHolder{


	public RelativeLayout rlAllSelect;
	public ImageView imvAllSelect;
	public TextView txvAllSelect;

	public RelativeLayout llContainer;
	public HorizontalListView mHorizontalListView;
	/**
	 * Item last bound by setViewHolder; the adapter and click listeners read this field when they
	 * run, so after a rebind they act on the newest item.
	 */
	public LnkgConfigItemExport export;
	
	public ViewHolderDhx(LayoutInflater inflater) {
		 itemRoot = inflater.inflate(R.layout.list_item_dhx, null);
		 txvTitle= (TextView)itemRoot.findViewById(R.id.txv_title);
		 imvDown = (ImageView)itemRoot.findViewById(R.id.imv_down_direction);
		 viewBottom= itemRoot.findViewById(R.id.view_bottom);
		 
		 rlAllSelect = (RelativeLayout)itemRoot.findViewById(R.id.rl_all_select);
		 imvAllSelect= (ImageView)itemRoot.findViewById(R.id.imv_all_select);
		 txvAllSelect= (TextView)itemRoot.findViewById(R.id.txv_all_select);
		 llContainer= (RelativeLayout) itemRoot.findViewById(R.id.ll_edit_list_container);
		 mHorizontalListView= (HorizontalListView)itemRoot.findViewById(R.id.horizontal_listView);
	}
	
	  // keeps only the lowest diviceCount bits of value
	  private int initSelectValue(int diviceCount,int value){
		  
		  // Builds a mask of diviceCount ones, e.g. count 3 gives 1+2+4 = 7, so value 13 (1101)
		  // becomes 5 (101).
		  int newValue=0;
		  for(int i=0;i<diviceCount;i++){
			  newValue+= 1<<i; 
		  }
		  
		  return value&newValue;
		  
	  }
	
	  /**
	   * True only when bits 0 to diviceCount-1 are all set; a count of zero or less skips the loop
	   * and returns true. Example: count 3 with value 7 gives true, while value 5 fails at bit 1.
	   */
	  private boolean isSelectAll(int diviceCount,int value){
		  boolean isSelect=true;
		  for(int i=0;i<diviceCount;i++){
			  if((value&(1<<i))==0){
				  isSelect=false;
				  break;
			  }
		  }
		  
		  return isSelect;
		  
	  }
	  
	  /**
	   * Implements the all toggle: if every device bit is already set, the whole value is cleared
	   * to 0, otherwise the lowest diviceCount bits are ORed in and any higher bits are kept.
	   * Example: count 3 turns 5 into 7, and a second call turns 7 into 0.
	   */
	  private int setSelectValue(int diviceCount,int value,boolean isSelectAll){
		  if(isSelectAll){
			  return 0;
		  }else{
			  for(int i=0;i<diviceCount;i++){
				  value|= 1<<i; 
			  }
			  return value;
		  }
		  
		
	  }
	  
	  private boolean isSelect(int index,int value){
		  boolean select=false;
			if((value&(1<<index))!=0){
				select=true;
			}
		  return select;
	  }
	  
	  /**
	   * Sets the single bit for index, e.g. index 2 on value 1 gives 5.
	   */
	  private int setIndexSelect(int index,int value){
			  value =value | (1<<index);
		  return value;
	  }
	  
	  /**
	   * Clears the single bit for index, e.g. index 2 on value 5 gives 1.
	   */
	  private int setIndexNone(int index,int value){
			  value =value & (~(1<<index));
		  return value;
	  }
	

	@Override
	public void setViewHolder(Object obj, final Context context,
			final int position, int down_state,final int devcieCount) {
		export = (LnkgConfigItemExport)obj;
		setCommHolderTitle(export.title);
		setImvIsShow(down_state);
		// Without a range or a non-empty setValue there is no mask to show, so only the title and
		// arrow are bound.
		if(export.range==null||export.setValue==null||export.setValue.size()<=0){
			return;
		}
		RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) mHorizontalListView.getLayoutParams();
		params.width=RelativeLayout.LayoutParams.MATCH_PARENT;
		 DisplayMetrics displayMetrics=new DisplayMetrics();
				((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Width in pixels of one device circle; the list width is derived from it.
		int distance=context.getResources().getDimensionPixelSize(R.dimen.control_width_small);
		// With one device or none, the all-select row is hidden and the list is narrowed to a
		// single circle and centred.
		if(devcieCount<=1){
			rlAllSelect.setVisibility(View.GONE);
			
			params.width=distance;
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			mHorizontalListView.setLayoutParams(params);
		}else{
		
	
			  // The list is sized to fit every circle only while at least one circle's width of
			  // screen stays spare. With 100 px circles on a 1080 px screen, 4 devices give 400
			  // px. 10 devices need 1000, which is not below 980, so the list stays MATCH_PARENT.
			  if((devcieCount*distance)<(displayMetrics.widthPixels-distance)){
				  
				  params.width=devcieCount*distance;
			  }
			  params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	          mHorizontalListView.setLayoutParams(params);
	
	          rlAllSelect.setVisibility(View.VISIBLE);
	          llContainer.setVisibility(View.VISIBLE);
	          mHorizontalListView.setLayoutParams(params);
	         
	             if(export.setValue!=null&&export.setValue.size()>0){
	            	  // The mask is trimmed in place, so bits beyond the device count are removed
	            	  // from the item itself, not only from the display.
	            	  export.setValue.set(0, initSelectValue(devcieCount,export.setValue.get(0)));
	        
	            
				if(isSelectAll(devcieCount,export.setValue.get(0))){
					imvAllSelect.setBackgroundResource(R.drawable.shape_circle_full_main_color);
					txvAllSelect.setText(context.getString(R.string.dev_all_unselect));
				}else{
					imvAllSelect.setBackgroundResource(R.drawable.selector_circle_grey_blue);
					txvAllSelect.setText(context.getString(R.string.dev_all_select));
				}
	            }

	}
		 
		   
			// One cell per device; a new adapter is created on every bind.
			final DhxAdapter adapter=new DhxAdapter(devcieCount);
			
			mHorizontalListView.setAdapter(adapter);
			imvAllSelect.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if (export.setValue == null || export.setValue.size() <= 0) {
						return;
					}

					// The all state is read before writing, so a full mask clears to 0 and any
					// partial mask fills up.
					export.setValue.set(
							0,
							setSelectValue(devcieCount,
									export.setValue.get(0), isSelectAll(devcieCount,
											export.setValue.get(0))));
				
					
					if (isSelectAll(devcieCount, export.setValue.get(0))) {
						imvAllSelect
								.setBackgroundResource(R.drawable.shape_circle_full_main_color);
						txvAllSelect.setText(context
								.getString(R.string.dev_all_unselect));
					} else {
						imvAllSelect
								.setBackgroundResource(R.drawable.selector_circle_grey_blue);
						txvAllSelect.setText(context
								.getString(R.string.dev_all_select));
					}
					
					// Redraws every device circle from the updated mask.
					adapter.notifyDataSetChanged();
				}
			});
			
			
	}
	
	class  DhxAdapter extends BaseAdapter{
		
		/**
		 * Device count, which is also the number of cells.
		 */
		int dhxPath;
		public DhxAdapter(int diviceCount) {
			dhxPath=diviceCount;
		}

		@Override
		public int getCount() {
			return dhxPath;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			
			 LayoutInflater inflater=LayoutInflater.from(parent.getContext());
		     ViewHodler hodler=null;
			// A recycled view already carries its holder in its tag; only new views are inflated.
			if(convertView==null){
				hodler= new ViewHodler(inflater);
				convertView=hodler.itemRoot;
				convertView.setTag(hodler);
			}else{
				hodler=(ViewHodler) convertView.getTag();
			}
			// Labels count from 1 while bits count from 0, so the cell showing "1" reads bit 0.
			hodler.txvName.setText((position+1)+"");
			
			 if(export.setValue!=null&&export.setValue.size()>0){
	         
					if(isSelect(position, export.setValue.get(0))){
						hodler.imgDev.setBackgroundResource(R.drawable.shape_circle_full_main_color);
					}else{
						hodler.imgDev.setBackgroundResource(R.drawable.selector_circle_grey_blue);
					}
	         
	         }
			 
			 // This repeats the check above with the same null and size guard, because the
			 // holder may be rebound to another item while this adapter is still attached.
			 if(export.setValue!=null&&export.setValue.size()>0&&isSelect(position, export.setValue.get(0))){
					hodler.imgDev.setBackgroundResource(R.drawable.shape_circle_full_main_color);
				}else{
					hodler.imgDev.setBackgroundResource(R.drawable.selector_circle_grey_blue);
				}
			
			 // The listener is reattached on every bind, so a recycled view toggles the bit for
			 // its current position.
			 hodler.setOnClick(position,dhxPath,parent);
			 return convertView;
		}
		
		
		
		
	}
	
	/**
	 * Holds one device cell; its click toggles that device's bit directly in export.setValue.
	 */
	class  ViewHodler{
		 private  View itemRoot;
		 private ImageView imgDev;
		 private TextView txvName;
		    
		   public ViewHodler(LayoutInflater inflater) {
			   itemRoot=inflater.inflate(R.layout.layout_linkage_dhx_select_item, null);
			   imgDev= (ImageView)itemRoot.findViewById(R.id.imv_all_select);
			   txvName=(TextView)itemRoot.findViewById(R.id.txv_name);
		}
		   
		   public void  setOnClick(final int position,final int dhxPath,final ViewGroup parent){
			   
			   imgDev.setOnClickListener(new View.OnClickListener() {
		 			
		 			@Override
		 			public void onClick(View arg0) {
		 				if(export.setValue==null||export.setValue.size()<=0){
		 					return;
		 				}
		 				
		 				// The bit and the circle change together, so the cell updates without a
		 				// full adapter refresh.
		 				if(isSelect(position,export.setValue.get(0))){
		 					export.setValue.set(0, setIndexNone(position,export.setValue.get(0)));
		 					
		 		     		imgDev.setBackgroundResource(R.drawable.selector_circle_grey_blue);
		 				}else{
		 					export.setValue.set(0, setIndexSelect(position,export.setValue.get(0)));
		 					imgDev.setBackgroundResource(R.drawable.shape_circle_full_main_color);
		 				}

		 				
		 				// After each single toggle the all row is re-evaluated; e.g. with 3
		 				// devices and mask 3 (011), selecting device 3 gives 7 and switches the
		 				// label to unselect.
		 				if(isSelectAll(dhxPath, export.setValue.get(0))){
		 					imvAllSelect.setBackgroundResource(R.drawable.shape_circle_full_main_color);
		 		 	        txvAllSelect.setText(parent.getContext().getString(R.string.dev_all_unselect));
		 				}else{
		 					imvAllSelect.setBackgroundResource(R.drawable.selector_circle_grey_blue);
		 		 	        txvAllSelect.setText(parent.getContext().getString(R.string.dev_all_select));
		 				}
		 			}
		 		});
		   }
	}
	
}
