/*
 * Shows a list of RF devices in which tapping an online row opens the add-group page for that
 * device. onCreate reads the handle extra, fills devlist through initListItemData, sets the layout
 * whose list gets a ParaItemAdapter in initSubView, and then looks up the RFGWDev helper that
 * formats row titles. The adapter reads devlist and rfWuDev directly, and each row's
 * ParaItemHodler binds a click listener to that row's DevInfo.
 */
package com.galmevo.rf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.List;

public class RFSelectActivity extends BaseActivity {
    /** 获取设备列表数据 */
    private List<DevInfo> devlist;
    private ListView listview;
    /**
     * Formats row titles; while it is null, rows fall back to the bound user's nickname or the
     * device's own name.
     */
    private RFGWDev rfWuDev;
    /** 所绑定的用户对象，这里取nickname */
    private UserInfo user = null;
    /**
     * Device handle taken from the intent extras; it stays 0 when no extras were passed.
     */
    private int handle;
    
    /**
     * 初始化数据，如果是手机用户，则需要取该手机用户上绑定的特定RF灯设备，而对于小机，需要取网关当前所有RF设备
     */
    private void initListItemData() {
        // Phone users get the RF devices under the handle through CLib, plus the bound user's
        // record for naming; other users get every RF device known to UserManager.
        if (isPhoneUser) {
            user=UserManager.sharedUserManager().findUserByHandle(handle);
            devlist = CLib.getAllRFDevInfo(handle);
        } else {
            devlist = UserManager.sharedUserManager().getAllRFDevInfo();
        }
    }
    
	@Override
	protected void initSubView() {
		super.initSubView();
        listview = (ListView)findViewById(R.id.listview_para);
        // The adapter has no list of its own and reads the activity's devlist and rfWuDev on each
        // call.
        listview.setAdapter(new ParaItemAdapter());
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b=this.getIntent().getExtras();
        if (b != null) {
            handle=b.getInt("handle");
        }
        // The list is loaded before setContentView because the adapter's getCount reads devlist
        // directly.
        initListItemData();
        setContentView(R.layout.ele_adjust_activity);
        setTitle(R.string.rf_select_title);
        setTitleVisibility(true);
        
        // 获取寄生对象
        WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(RFGWDev.class);
        // With no RFGWDev helper registered, the screen shows an offline toast and closes.
        if (dev == null) {
            // 设备已经不在了，或者类型错乱了
            AlertToast.showAlert(this, this.getString(R.string.sys_dev_offline));
            finish();
        } else {
            rfWuDev = (RFGWDev) dev;
        }
    }
    
    private class ParaItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return devlist.size();
        }

        @Override
        public Object getItem(int position) {
            return devlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions, so they change whenever devlist changes.
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ParaItemHodler holder;
            // Reuses a recycled row's holder from its tag, or inflates a new row and tags it with
            // its holder for later reuse.
            if (convertView != null) {
                holder = (ParaItemHodler)convertView.getTag();
            } else {
                holder = new ParaItemHodler(parent);
                convertView = holder.itemRoot;
                convertView.setTag(holder);
            }
            
            
            DevInfo devInfo = devlist.get(position);
            // Without the helper or a device, the title uses the bound user's non-empty local
            // nickname on every row, and otherwise the device's display name; in all other cases
            // the helper builds the title.
            if (rfWuDev == null || devInfo == null) {
                String nickname = null;
                if (user != null && user.local_nickname != null && user.local_nickname.length() > 0) {
                    // 泛设备取app上绑定对象的名字吧
                    nickname = user.local_nickname;
                } else if (devInfo != null){
                    nickname = devInfo.getShowNickorName();
                }
                
                holder.title.setText(nickname);
            } else {
                holder.title.setText(rfWuDev.getDevListItemTitle(getBaseContext(), devInfo));
            }
            
            // Status is only updated for a non-null device, so for a null entry a recycled row
            // keeps its previous arrow and text.
            if (devInfo != null) {
                // 如果是在线状态，则显示箭头
                if (devInfo.is_online) {
                    holder.rightIcon.setVisibility(View.VISIBLE);
                    holder.rightDesc.setText("");
                } else {
                    // 显示离线即可
                    holder.rightIcon.setVisibility(View.GONE);
                    holder.rightDesc.setText(getString(R.string.sys_dev_state_offline));
                }
            }
            
            // 拓展视图不可见
            holder.itemExt.setVisibility(View.GONE);
            
            // 设置监听器
            holder.setBarOnclickListenre(devInfo);
            return convertView;
        }
    }
    
    private class ParaItemHodler {
        /** 条目根视图 */
        private View itemRoot;
        /** 条目主体部分 */
        private View bar;
        /** 条目名字 */
        private TextView title;
        /** 条目右边的箭头或者状态提示 */
        private View rightIcon;
        /** 拓展视图 */
        private RelativeLayout itemExt;
        /** 右边描述状态提示 */
        private TextView rightDesc;
        
        public ParaItemHodler(ViewGroup parent) {
            // attachToRoot false lets the ListView attach the row itself while the row still takes
            // its layout params from the parent.
            itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_para_item_style, parent, false);
            bar = itemRoot.findViewById(R.id.item_content);
            title = (TextView)itemRoot.findViewById(R.id.item_title);
            rightIcon = itemRoot.findViewById(R.id.item_right_ic);
            itemExt = (RelativeLayout)itemRoot.findViewById(R.id.item_ext_content);
            rightDesc = (TextView)itemRoot.findViewById(R.id.item_desc);
            // The status text is gray and gets 16dp of right padding, converted to pixels.
            rightDesc.setTextColor(getResources().getColor(R.color.read_gray));
            rightDesc.setPadding(0, 0, ScreenUtil.dp2px(getApplication(), 16f), 0);
        }
        
        /**
         * 设置操作监听器
         * @param devInfo 设备信息对象
         */
        private void setBarOnclickListenre(final DevInfo devInfo) {
            // Online state is checked when the tap happens, not when the row was bound.
            bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 1、根据devInfo的在线状态进行分发
                    if (!devInfo.is_online) {
                        // 离线提示
                        AlertToast.showAlertCenter(getBaseContext(), getString(R.string.sys_dev_offline));
                    } else {
                        // 跳转到添加分组界面
                        RFAddGroup rFAddGroup = new RFAddGroup(devInfo.handle, (byte)0);
                        // Opens the add-group page for this device's handle, passing a zero byte
                        // as the group argument.
                        UIHelper.showAddGroupPage(RFSelectActivity.this, rFAddGroup);
                    }
                }
            });
        }
    }
    
}
