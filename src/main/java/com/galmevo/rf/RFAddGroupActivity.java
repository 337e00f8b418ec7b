/*
 * Lets the user create a new group of RF sub-devices on a gateway, or edit an existing one, and
 * sends the result to the gateway. onCreate reads the gateway handle and group id from the intent,
 * loads the device and group (initData), builds one pager page per group type (initViewPager) and
 * fills a grid of selectable devices (initListItemData). Each page holder keeps its own selection
 * count and saved serial list; grid clicks flip "isSelect" inside the shared item Bundles and
 * adjust the current page's count, and saveGroup turns that state into the group sent by
 * CLib.ClRFGroupSet. When editing, onStart queries the group and sets isRefresh, which blocks
 * selecting and saving until CallbackHandler events let refreshFinish reload a group whose serials
 * are all filled in.
 */
package com.galmevo.rf;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class RFAddGroupActivity extends BaseActivity {
   
   /**
    * Gateway device found by handle; initData replaces it on every call, including each
    * refreshFinish.
    */
   private DevInfo dev = null;
   private int handle;
   /**
    * True from the group query in onStart until refreshFinish sees valid serials; while set,
    * saveGroup returns at once and grid clicks are ignored.
    */
   private boolean isRefresh = false;
   /**
    * Group array from the gateway info; only loaded when editing, and searched by findGroupById.
    */
   private RFDevGroupInfo[] mDevGroups = null;
   /**
    * Group being edited: a display copy of the gateway's record when editing, or a new empty
    * object when adding; saveGroup writes the user's choices into it.
    */
   private RFDevGroupInfo mCurGroup = null;
   /**
    * Zero means a new group is being added; any other value is the id of the group being edited.
    */
   private byte groupId;
   /**
    * Index into groupTypeId and into the per-type icon, colour and name arrays, not the stored
    * type value.
    */
   private int groupType;
   /**
    * Maps a page index to the group_type value written into the group.
    */
   private int[] groupTypeId;
   private ViewPager vpGroupType;
   private Button btnSave;
   private List<ViewPageHodler> listViews;
   /**
    * Index into listViews; when editing it is 0, because only one page exists then.
    */
   private int curListViewPage; //当前选择的listView 与groupType相同
   private ProgressBar pbRefresh;
   private GridView gridview;
   /**
    * One Bundle per grid cell with keys type, isSelect, light_ic, title and sn; click listeners
    * hold these same Bundles, so a toggle changes the list entry directly.
    */
   private List<Bundle> datalist;
   private GridAdapter gridAdapter;
   private int colorWuneng;
   private int colorMian;
   private int colorPurple;

   /**
    * Returns false as soon as one of the first dev_cnt serials is zero; refreshFinish uses this to
    * keep waiting for the query result. A group with dev_cnt 0 passes.
    */
   private boolean devsnIsValid() {
       for(int i=0; i<mCurGroup.dev_cnt; i++) {
           if(mCurGroup.dev_sn[i] == 0) {
               return false;
           }
       }
       return true;
   }

   /**
    * Linear search that returns the first group with a matching id, or null when no groups are
    * loaded or none matches.
    */
   private RFDevGroupInfo findGroupById(int id) {
       if(mDevGroups == null) return null;
       for(RFDevGroupInfo grpInfo : mDevGroups) {
           if(id == grpInfo.group_id) {
               return grpInfo;
           }
       }

       return null;
   }

   /**
    * If the extra is missing, handle and groupId keep their default 0, so the page runs in add
    * mode.
    */
   private void getExtraData() {
       Intent intent = getIntent();
       RFAddGroup rfAddGroup = (RFAddGroup) intent.getSerializableExtra("rfAddGroup");
       if (rfAddGroup != null) {
           handle = rfAddGroup.handle;
           groupId = rfAddGroup.groupId;
       }
       
   }
   
   /**
    * Lamp type comes from RFLightState private data, or is 0 when that data is absent or of
    * another class; RFLightDev then maps the type to a drawable.
    */
   private int getRFlightIcon(@NonNull Slave slave){
       byte lampType;
       if(null == slave.rfdev.dev_priv_data || !(slave.rfdev.dev_priv_data instanceof RFLightState)){
           lampType = 0;
       }else{
           RFLightState state = (RFLightState)slave.rfdev.dev_priv_data;
           lampType = (byte) state.lamp_type;
       }
       
       return RFLightDev.getRFLightIcon(lampType);
   }
   
   /**
    * Fails when the device is unknown, has no com_udp_info, or is offline; when editing, it also
    * fails if the gateway info is missing or the group id is not found. On success mCurGroup is
    * ready for the pager and grid.
    */
   private boolean initData(){
       boolean ret = false;
       dev = MyUtils.getDevByHandle(handle, isPhoneUser);
       if (dev == null || dev.com_udp_info == null || !dev.is_online) {
           ret = false;
           return ret;
       }
       
       if(groupId != 0){
           // Assumes the gateway's device_info is an RFDevGwInfo; any other class would throw on
           // this cast.
           RFDevGwInfo pRFinfo = (RFDevGwInfo) dev.com_udp_info.device_info;
           if(pRFinfo == null){
               return false;
           }
           
           mDevGroups = pRFinfo.groupInfos;
           mCurGroup = findGroupById(groupId);
           if(mCurGroup == null) {
               return false;
           }
           
           // The grid and saveGroup work on this display form; saveGroup converts it back with
           // buildRealGroupInfo before sending.
           mCurGroup = mCurGroup.buildDisplayGroupInfo(dev);
       }else{
           mCurGroup = new RFDevGroupInfo();
       }
       
       ret = true;

       return ret;
   }
   
   /**
    * Rebuilds datalist from the device's slave range idx_slave to idx_slave+num_slave-1. With no
    * saved list for the page, it shows only status-2 slaves that RFLightDev claims, all
    * unselected. Otherwise status-0 slaves are dropped, slaves whose sn is in the saved list are
    * shown selected whatever their type, and the rest appear unselected only if status 2 and
    * RFLightDev. Example: saved list {5}; a status-1 slave with sn 5 is shown selected, while a
    * status-1 slave with sn 6 is left out.
    */
   private void initListItemData(){
       if (mCurGroup == null) {
           return;
       }
       
       datalist.clear();

       WuDev wuDev = ShareData.getDevTypeCallback()
               .getDevTypeClass(RFLightDev.class);

       if (wuDev == null) {
           return;
       }
       
       Bundle bundle = null;
       for (int i = 0; i < dev.num_slave; i++) {
           // Each object in the slave range is assumed to be a Slave.
           Obj obj = dev.objs[dev.idx_slave + i];
           Slave slave = (Slave)obj;
        
           if (listViews.get(curListViewPage).snList == null) {
               if(obj.status == 2
                       && wuDev.isMyDev(slave.dev_type, slave.ext_type)){
                   bundle = setItemData((Slave) obj, false, obj.name, obj.sn);
                   datalist.add(bundle);
               }
               continue;
           }
           
           // A status-0 slave is left out even when its serial is in the saved list.
           if(obj.status == 0){
               continue;
           }
           
           boolean isSelect = false;
           // Linear scan of the page's saved serials; each match only sets the flag, so duplicates
           // have no extra effect.
           for (int j = 0; j <  listViews.get(curListViewPage).snList.length; j++) {
               if (obj.sn == listViews.get(curListViewPage).snList[j]) {
                   isSelect = true;
               }
           }
           
           if (isSelect) {
               datalist.add(setItemData((Slave) obj, isSelect, obj.name, obj.sn));
               continue;
           }
           
           if(obj.status == 2
               && wuDev.isMyDev(slave.dev_type, slave.ext_type)){
               datalist.add(setItemData((Slave) obj, isSelect, obj.name, obj.sn));
           }
       }

       // finish() does not return from this method, so the adapter is still notified below.
       if (datalist.size() == 0) {
           AlertToast.showAlert(this, getString(R.string.rf_group_gw_nolight));
           finish();
       }
       // Skipped while no grid adapter exists yet.
       if (gridAdapter != null) {
           gridAdapter.notifyDataSetChanged();
       }
   }
   
   private void initTitle(){
       
       // Adding shows the fixed title; editing shows the group's name, or the generic edit title
       // when the name is empty.
       if(groupId == 0){
           setTitle(R.string.add_group);
       }else{
           if(TextUtils.isEmpty(mCurGroup.name)){
               setTitle(R.string.modify_group);
           }else{
               setTitle(mCurGroup.name);
           }
       }
       
       setTitleVisibility(true);
   }
   
   /**
    * A single type value, 1, so add mode builds exactly one page and hides both arrows. The
    * resource arrays below have four entries, indexed by the same position.
    */
   private int[] groupTypeId(){
       return new int[]{1};
   }
   
   private int[] getGroupTypeImgId(){
       return new int[]{R.drawable.img_light_group,
                        R.drawable.img_door_group,
                        R.drawable.img_magnet_group,
                        R.drawable.img_sf_switch_group,
       };
   }
   
   private int[] getGroupTypeBGcolor(){
       return new int[]{R.drawable.shape_circle_full_wuneng_color,
                        R.drawable.shape_circle_full_main_color,
                        R.drawable.shape_circle_full_main_color,
                        R.drawable.shape_circle_full_purple_color,
       };
   }
   
   private int[] getGroupTypeName(){
       return new int[]{R.string.group_type_led,
                        R.string.group_type_door,
                        R.string.group_type_magnet,
                        R.string.group_type_sf_switch,
       };
   }
   
   /**
    * In add mode, builds one holder per type id, hiding the left arrow on the first page and the
    * right arrow on the last, and starts on type 0. In edit mode, builds a single page that shows
    * the group's name and the icon for its type, and seeds the page's count from dev_cnt.
    */
   private void initViewPager() {
       groupTypeId = groupTypeId();
       int[] icons = getGroupTypeImgId();
       int[] bgcolors = getGroupTypeBGcolor();
       int[] names = getGroupTypeName();
       
       listViews.clear();
       if(groupId == 0){
           groupType = 0;
           curListViewPage = groupType;
           for(int i = 0; i < groupTypeId.length; i++){
               ViewPageHodler hodler = new ViewPageHodler();

               if(groupTypeId.length == 1){
                   hodler.itemLeft.setVisibility(View.GONE);
                   hodler.itemRight.setVisibility(View.GONE);
               }else{
                   if(i == 0){
                       hodler.itemLeft.setVisibility(View.GONE);
                       hodler.itemRight.setVisibility(View.VISIBLE);
                   }else if(i == icons.length-1){
                       hodler.itemLeft.setVisibility(View.VISIBLE);
                       hodler.itemRight.setVisibility(View.GONE);
                   }else{
                       hodler.itemLeft.setVisibility(View.VISIBLE);
                       hodler.itemRight.setVisibility(View.VISIBLE);
                   }
               }
               
               hodler.title.setText(names[i]);
               hodler.itemIcon.setImageResource(icons[i]);
               hodler.itemIcon.setBackgroundResource(bgcolors[i]);
               listViews.add(hodler);
           }
       }else{
           for(int i = 0; i < groupTypeId.length; i++){
               // If no id matches the group's type, groupType keeps its earlier value, which is 0
               // on first use.
               if(mCurGroup.group_type == groupTypeId[i]){
                   groupType = i;
               }
           }

           curListViewPage = 0;
           ViewPageHodler hodler = new ViewPageHodler();
           hodler.itemLeft.setVisibility(View.GONE);
           hodler.itemRight.setVisibility(View.GONE);
           hodler.title.setText(mCurGroup.name);
           hodler.itemIcon.setImageResource(icons[groupType]);
           hodler.itemIcon.setBackgroundResource(bgcolors[groupType]);
           // The saved serial list stays empty here; refreshFinish fills it once the query
           // returns.
           hodler.selectDevNum = mCurGroup.dev_cnt;
           listViews.add(hodler);
       }
       
       vpGroupType.setAdapter(new ViewPageAdapter(listViews));
       // Before switching, stores the selected serials of the page being left in its snList, sized
       // by selectDevNum. This relies on selectDevNum equalling the number of selected Bundles.
       // The new position then becomes both the type index and the page index, and the grid is
       // rebuilt from that page's saved list.
       vpGroupType.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
           
           @Override
           public void onPageSelected(int position) {
               //保存curpage 选中的设备
               listViews.get(curListViewPage).snList = new long[listViews
                       .get(curListViewPage).selectDevNum];

               int j = 0;
               for (int i = 0; i < datalist.size(); i++) {
                   if (datalist.get(i).getBoolean("isSelect")) {
                       listViews.get(curListViewPage).snList[j] = datalist.get(i).getLong("sn");
                       j++;
                   }
               }
               
               groupType = position;
               curListViewPage = groupType;
               
               initListItemData();
           }
           
           @Override
           public void onPageScrolled(int arg0, float arg1, int arg2) {
            
           }
           
           @Override
           public void onPageScrollStateChanged(int arg0) {
            
           }
       });
   }
   
   /**
    * Holds one pager page's view and its selection state: selectDevNum is kept up to date by grid
    * clicks, and snList holds the serials saved when the user leaves the page. Tapping the title
    * opens the rename dialog, and the arrows move the pager one page.
    */
   private class ViewPageHodler {
       private View itemRoot;
       private TextView title;
       private ImageView itemIcon;
       private int selectDevNum = 0;
       private long[] snList = new long[0];
       
       private ImageView itemLeft;
       private ImageView itemRight;
       
       public ViewPageHodler() {
           // Inflated with the application context and no parent, because the pager adapter adds
           // the view itself.
           itemRoot = LayoutInflater.from(getApplicationContext()).inflate(R.layout.viewpager_item_group_style, null, false);
           title = (TextView) itemRoot.findViewById(R.id.tv_group_name);
           itemIcon = (ImageView) itemRoot.findViewById(R.id.imv_group_icon);
           title.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   modifyName((TextView)v);
               }
           });
           
           itemLeft = (ImageView) itemRoot.findViewById(R.id.imv_group_left);
           itemRight = (ImageView) itemRoot.findViewById(R.id.imv_group_right);
           itemLeft.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                vpGroupType.setCurrentItem(vpGroupType.getCurrentItem() -1);
               }
           });
           
           itemRight.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View arg0) {
                vpGroupType.setCurrentItem(vpGroupType.getCurrentItem() + 1);
               }
           });
       }
      
   }
   
   /**
    * The pages are the holders' root views, and each page's key object is that view, so
    * isViewFromObject is a plain identity check. It shares the activity's listViews list rather
    * than copying it.
    */
   private class ViewPageAdapter extends PagerAdapter {

       private List<ViewPageHodler> viewList = new ArrayList<>();

       public ViewPageAdapter(List<ViewPageHodler> viewList) {
           super();
           this.viewList = viewList;
       }
       @Override
       public void destroyItem(ViewGroup container, int position, Object object) {
           container.removeView(viewList.get(position).itemRoot);
       }
       
       @Override
       public int getCount() {
           return viewList.size();
       }
       
       @Override
       public Object instantiateItem(ViewGroup container, int position) {
           container.addView(viewList.get(position).itemRoot);
           return viewList.get(position).itemRoot;
       }

       @Override
       public boolean isViewFromObject(View arg0, Object arg1) {
           return arg0 == arg1;
       }

   }
   
   /**
    * Opens an edit dialog prefilled with the current title. Empty input shows a toast and keeps
    * the dialog open; non-empty input replaces the TextView text, which saveGroup later reads as
    * the group name.
    */
   private void modifyName(TextView tv) {
       final TextView tvGroupName = tv;
       int color = getResources().getColor(R.color.dialog_text_gray);
       final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
       final String name = tvGroupName.getText().toString();
       if (!name.isEmpty()) {
           dialog.setEditText(name);
       }
       dialog.setEditHintText(getString(R.string.sys_settings_nickname_desp));
       dialog.addEditTextWatcher(new EditTextWatcher(15));
       dialog.setTitleTextColor(color);
       dialog.setButtonTextColor(color);
       dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
       dialog.setEditTextColor(color);
       dialog.initEditInputType();
       dialog.setCancelable(true);
       dialog.setTitle(getString(R.string.input_group_name));

       dialog.setLineColor(color);

       int px = getResources().getDimensionPixelSize(R.dimen.text_size_big);
       // The title size is a pixel dimension converted to sp, so it is passed with the SP unit.
       dialog.setTitleSize(ScreenUtil.px2sp(this, px), TypedValue.COMPLEX_UNIT_SP);
       dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
       dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
           @Override
           public void onClick(View arg0) {
               String typeString = dialog.getTypeString();
               if (typeString != null && typeString.length() > 0) {
                   tvGroupName.setText(typeString);
                   dialog.dismiss();
               } else {
                   AlertToast.showAlertCenter(RFAddGroupActivity.this, getString(R.string.input_group_name));
               }
           }
       });
       
       dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
           @Override
           public void onClick(View arg0) {
               dialog.dismiss();
           }
       });
       
       dialog.show();
   }
   
   /**
    * Binds the views, attaches a grid adapter that reads datalist, sends save-button clicks to
    * baseViewOnClickListerCallBack, and caches the three icon tint colours.
    */
   @Override
   protected void initSubView(){
       super.initSubView();
       vpGroupType = (ViewPager) findViewById(R.id.vp_group_type);
       btnSave = (Button) findViewById(R.id.btn_save_group);
       pbRefresh = (ProgressBar) findViewById(R.id.pb_refreshing);
       gridview = (GridView) findViewById(R.id.gv_dev_list);
       gridAdapter = new GridAdapter();
       gridview.setAdapter(gridAdapter);
       
       setSubViewOnClickListener(btnSave);
       
       colorWuneng = getResources().getColor(R.color.dev_category_wuneng);
       colorMian = getResources().getColor(R.color.main_blue);
       colorPurple = getResources().getColor(R.color.purple);

   }
   
   /**
    * Ignored while a refresh is pending. Copies the current page's count, title and type id into
    * mCurGroup, then fills dev_sn with the serials of selected Bundles in grid order and sends the
    * group. Example: three ticked cells give dev_cnt 3 and a three-element dev_sn. On RS_OK it
    * closes RFSelectActivity and this page; otherwise it shows a failure toast and stays open.
    */
   private void saveGroup() {
       if (isRefresh) {
           return;
       }
       int i = 0;
       mCurGroup.dev_cnt = (byte)listViews.get(curListViewPage).selectDevNum;
       mCurGroup.name = listViews.get(curListViewPage).title.getText().toString();
       mCurGroup.group_type = (byte) groupTypeId[groupType];
       mCurGroup.dev_sn = new long[mCurGroup.dev_cnt];
       // The check comes after the fields are assigned, so a rejected empty save still leaves
       // mCurGroup with the new name, the new type and an empty serial array.
       if(0 == mCurGroup.dev_cnt){
           AlertToast.showAlertCenter(this, getString(R.string.group_empty_alert_toast));
           return ;
       }
       for (int j = 0; j < datalist.size(); j++) {
           if (datalist.get(j).getBoolean("isSelect")) {
               mCurGroup.dev_sn[i] = datalist.get(j).getLong("sn");
               i++;
           }
       }
      
       // Only this success code closes the page; any other result leaves the selection as it is so
       // the user can try again.
       if (CLib.ClRFGroupSet(handle, mCurGroup.buildRealGroupInfo(dev)) == CLib.RS_OK) {
           ActivityManagement.getInstance().finishActivity(RFSelectActivity.class);
           finish();
       } else {
           AlertToast.showAlertCenter(this, getString(R.string.common_fail));
       }
   }
   
   /**
    * The Bundle keys set here are the ones getView, the click listener, onPageSelected and
    * saveGroup read back.
    */
   private Bundle setItemData(Slave slave, boolean isSelect, String name, long sn) {
       
       Bundle bundle = new Bundle();
       bundle.putInt("type", slave.ext_type);
       bundle.putBoolean("isSelect", isSelect);
       bundle.putInt("light_ic", getRFlightIcon(slave));
       bundle.putString("title", WuDev.getWuDevName(slave));
       bundle.putLong("sn", sn);
       
       return bundle;
   }
   
   /**
    * Grid view of datalist. The divider logic assumes three cells per row, and each cell's click
    * listener is bound again on every getView because recycled holders show different Bundles.
    */
   class GridAdapter extends BaseAdapter {
       
       /**
        * The right divider is hidden in the last column and on the last cell; the bottom divider
        * is hidden on the last row. Example with 7 cells: (7-1)%3 is 0, so only position 6
        * satisfies position+1 >= 7. With 8 cells: 7%3 is 1, so positions 6 and 7 lose it.
        */
       private void setLine(int position, ParaItemHodler hodler){
           hodler.viewBottom.setVisibility(View.VISIBLE);
           hodler.viewRight.setVisibility(View.VISIBLE);
           if (position % 3 == 2) {
               hodler.viewRight.setVisibility(View.GONE);
           }
           
           if((position + 1 + (datalist.size() - 1) % 3) >= datalist.size()){
               hodler.viewBottom.setVisibility(View.GONE);
           }
           
           if(position == datalist.size() -1 ){
               hodler.viewRight.setVisibility(View.GONE);
           }
       }
       
       @Override
       public int getCount() {
           return datalist.size();
       }

       @Override
       public Object getItem(int position) {
           return datalist.get(position);
       }

       @Override
       public long getItemId(int position) {
           return position;
       }

       @Override
       public View getView(int position, View convertView, ViewGroup parent) {
           ParaItemHodler hodler;
           // A recycled cell keeps its holder in the view tag, so the views are looked up only
           // once.
           if (convertView != null) {
               hodler = (ParaItemHodler) convertView.getTag();
           } else {
               hodler = new ParaItemHodler(parent);
               convertView = hodler.itemRoot;
               convertView.setTag(hodler);
           }

           Bundle bundle = datalist.get(position);
           int type = bundle.getInt("type");
           
           WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(RFLightDev.class);
           
           // Cells that RFLightDev accepts with dev type 30 and the cell's ext type use the lamp
           // icon stored in the Bundle; the other known ext types get fixed icons and tints.
           if(wuDev != null && wuDev.isMyDev(30, type)){//微灯
               hodler.itemIcon.setImageResource(bundle.getInt("light_ic"));
               hodler.itemIcon.setColorFilter(colorWuneng);
           }else if(type == Slave.ETYPE_IJ_RFDEV_DOOR_LOCK){//门锁
               hodler.itemIcon.setImageResource(R.drawable.img_gate_lock);
               hodler.itemIcon.setColorFilter(colorMian);
           }else if(type == Slave.ETYPE_IJ_RFDEV_DOOR_MAGNET){//门磁
               hodler.itemIcon.setImageResource(R.drawable.img_rf_door_magnet);
               hodler.itemIcon.setColorFilter(colorMian);
           }else if(type == Slave.ETYPE_IJ_RFDEV_DHX_SWITCH){//sf开关
               hodler.itemIcon.setImageResource(R.drawable.rf_sf_switch_ic);
               hodler.itemIcon.setColorFilter(colorPurple);
           }else{//未知
               hodler.itemIcon.setImageResource(R.drawable.device_unknown);
               hodler.itemIcon.setColorFilter(colorMian);
           }

           hodler.itemExtIcon.setVisibility(View.VISIBLE);
           if(bundle.getBoolean("isSelect")){
               hodler.itemExtIcon.setImageResource(R.drawable.img_group_dev_select);
           }else{
               hodler.itemExtIcon.setImageResource(R.drawable.img_group_dev_unselect);
           }

           hodler.itemTitle.setText(bundle.getString("title"));
           setLine(position, hodler);
           hodler.setBarOnClickListener(bundle);
           
           return convertView;
       }
   }

   /**
    * Holds one grid cell's views. It is inflated against the grid so that layout params apply, but
    * not attached to it.
    */
   private class ParaItemHodler {
       private View itemRoot;
       private RelativeLayout rlBar;
       private ImageView itemIcon;
       private ImageView itemExtIcon;
       private TextView itemTitle;
       private View viewBottom;
       private View viewRight;

       public ParaItemHodler(ViewGroup parent) {
           itemRoot = LayoutInflater.from(
                   parent.getContext()).inflate(R.layout.gridstyle_rfgwd_dev_item_style, parent, false);
           rlBar = (RelativeLayout) itemRoot.findViewById(R.id.rl_bar);
           itemIcon = (ImageView) itemRoot.findViewById(R.id.item_icon);
           itemExtIcon = (ImageView) itemRoot.findViewById(R.id.item_select);
           itemTitle = (TextView) itemRoot.findViewById(R.id.item_title);
           viewBottom = itemRoot.findViewById(R.id.view_bottom);
           viewRight = itemRoot.findViewById(R.id.view_right);

           itemTitle.setTextColor(parent.getResources().getColor(R.color.black_85));
       }
       
       /**
        * The click flips isSelect in the shared Bundle, adjusts the current page's selectDevNum by
        * one and swaps the tick icon directly, without redrawing the grid.
        */
       private void setBarOnClickListener(final Bundle data) {
           rlBar.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if (isRefresh) {// 刷新的时候不能选中
                       return;
                   }

                   boolean isSelect = data.getBoolean("isSelect");
                   if (!isSelect) {
                       listViews.get(curListViewPage).selectDevNum++;
                       itemExtIcon.setImageResource(R.drawable.img_group_dev_select);
                   } else {
                       listViews.get(curListViewPage).selectDevNum--;
                       itemExtIcon.setImageResource(R.drawable.img_group_dev_unselect);
                   }
                   data.putBoolean("isSelect", !isSelect);
                  
               }
           });
       }

   }
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // The intent data must be read first, because initData needs the handle and group id.
       getExtraData();
       if(!initData()) {
           AlertToast.showAlertCenter(this, getString(R.string.sys_dev_offline));
           Log.Activity.e("error param!");
           finish();
           return;
       }
       RFDevGroupInfo[] groups = RFDevGwInfo.getRFGroupInfos(dev);            
       // At most 31 groups are allowed, so adding a new group closes the page before building
       // views once that many exist.
       if(groupId == 0 && groups != null && groups.length >= 31) {
           AlertToast.showAlert(this, getString(R.string.list_light_group_over_limit));
           finish();
           return;
       }

       // Created before the views are built, because initViewPager, initListItemData and the grid
       // adapter all read these lists.
       datalist = new ArrayList<Bundle>();
       listViews = new ArrayList<>();
       
       setContentView(R.layout.page_rf_add_group);
       
       initViewPager();
       initListItemData();
       initTitle();
       
   }

   /**
    * When editing, every start sends a fresh group query and blocks input until refreshFinish
    * completes.
    */
   @Override
   protected void onStart() {
       super.onStart();
       if (groupId != 0) {
           CLib.ClRFGroupQuery(handle, groupId);
           isRefresh = true;
           
           // Null-checked because the progress bar is bound only once the content view exists.
           if(null != pbRefresh){
               pbRefresh.setVisibility(View.VISIBLE);
           }
       }
   }
   
   @Override
   protected void baseViewOnClickListerCallBack(View v) {
       
       super.baseViewOnClickListerCallBack(v);
       switch (v.getId()) {
           case R.id.btn_save_group:// 保存
               saveGroup();
               break;

           default:
               break;
       }
   }
 
   /**
    * Login-state and info-change events go to checkStatus and then try to finish a pending
    * refresh; a control failure reported by the library shows the same toast as a failed save.
    */
   @Override
   protected void CallbackHandler(int event, int handle, int extra) {
       Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, handle, extra));
       super.CallbackHandler(event, handle, extra);
       Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
       switch (event) {
           case CLib.UE_LOGOUT:
           case CLib.UE_LOGIN_OFFLINE:
           case CLib.UE_LOGIN_ONLINE:
           case CLib.UE_INFO_MODIFY:
           case CLib.UE_LOGIN_ERROR:
               checkStatus(event, handle, dev);
               refreshFinish();
               break;
           case CLib.SAE_COMMON_CTRL_FAILED://保存出错
               AlertToast.showAlertCenter(this, getString(R.string.common_fail));
               break;
           default:
               break;
       }
   
   }
   
   /**
    * Does nothing unless a refresh is pending. It reloads the device and group; if that fails, or
    * any serial is still zero, the refresh stays pending until the next event. Otherwise it clears
    * the flag, seeds page 0 with the group's serials and count, and rebuilds the grid so the
    * group's members appear selected.
    */
   private void refreshFinish() {
       if (isRefresh) {
           if (!initData()) {
               return;
           }
           if (devsnIsValid()) {
               isRefresh = false;
               pbRefresh.setVisibility(View.GONE);
               if (groupId != 0 && mCurGroup.dev_sn != null) {
                   // Page 0 is used because edit mode builds a single page.
                   listViews.get(0).snList = mCurGroup.dev_sn;
                   listViews.get(0).selectDevNum = mCurGroup.dev_cnt;
               }
              
               initListItemData();
           }
       }
   }
   
}
