/*
 * Shows the devices of one RF gateway group, chosen by the "handle" and "group_id" extras, as a
 * three-column grid whose items toggle a light's power when tapped. refreshDevInfo() looks up the
 * gateway and group, refreshList() copies the group's slaves into mGroupDatas, and MyAdapter binds
 * that list. CLib UE_INFO_MODIFY events are handled only while the page is visible. An event for
 * the gateway reloads the whole list, and an event for any other handle refreshes the matching
 * item.
 */
package com.galmevo.rf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.RFGWGroupDev;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.ixnezo.clib.CLib;

import java.util.ArrayList;
import java.util.List;

/**
 *RF分组内的设备信息页面
 */
public class RFGroupInfoActivity extends BaseActivity {


    private DevInfo mDevInfo;
    private RFDevGroupInfo mGroupInfo;
    private byte mGroupId;
    private int mHandle;


    private List<Slave> mGroupDatas = new ArrayList<>();

    private RecyclerView mRecyclerView;
    private MyAdapter mGroupAdapter;


    /**
     * The extra keys written here must match the ones onCreate() reads back.
     */
    public static void showThisPage(Context context, int devHandle, byte groupId) {
        Intent intent = new Intent(context, RFGroupInfoActivity.class);
        intent.putExtra("group_id", groupId);
        intent.putExtra("handle", devHandle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRecyclerView = new RecyclerView(this);
        setContentView(mRecyclerView);

        mHandle = getIntent().getIntExtra("handle", 0);
        mGroupId = getIntent().getByteExtra("group_id", (byte) 0);
        // When no group is found, a toast is shown and the activity finishes.
        if(!refreshDevInfo())//数据异常
        {
            AlertToast.showAlert(this,getString(R.string.rf_group_empty));
            finish();
        }
        initPageRecycler();
    }

    @Override
    protected void CallbackHandler(int event_id, int obj_handle, int err_no) {
        super.CallbackHandler(event_id, obj_handle, err_no);
        switch (event_id) {
            case CLib.UE_INFO_MODIFY://CLib刷新数据完成
                // Events with handle 0, and events arriving while the page is not visible, are
                // dropped without any refresh.
                if(obj_handle != 0 && isPageVisible)//页面当前可见
                {
                    eventRefresh(obj_handle);
                }
                break;
            default:
                break;
        }


    }

    /**
     * 刷新事件处理
     * @param handle 要刷新的设备句柄
     */
    private void eventRefresh(int handle)
    {
        if(handle == mHandle)
        {
            // The list is reloaded only when refreshDevInfo() reports a changed group object.
            if(refreshDevInfo())//刷新的是当前分组对应的数据
            {
                refreshList();
            }
        }
        else
        {
            refreshListItem(handle);
        }
    }

    /**
     * 初始化列表视图并刷新
     */
    private void initPageRecycler(){


        int space = getResources().getDimensionPixelSize(R.dimen.space_main_mid);
        mRecyclerView.setPadding(space, 0, space, 0);
        // The opaque white background is what the grey divider lines are drawn on.
        mRecyclerView.setBackgroundColor(0xFFFFFFFF);
        // With no item animator, notifyItemChanged() rebinds the item in place, without a change
        // animation.
        mRecyclerView.setItemAnimator(null);

        // Three columns; MyDecoration relies on this same count of 3 to find the last column.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mGroupAdapter = new MyAdapter();
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mGroupAdapter);

        MyDecoration decoration = new MyDecoration();
        mRecyclerView.addItemDecoration(decoration);
        refreshList();

    }

    /**
     * 刷新数据
     * @return true有目标数据 false没有目标数据
     */
    private boolean refreshDevInfo()
    {
        boolean ret = false;
        DevInfo devInfo = MyUtils.getDevByHandle(mHandle,false);
        RFDevGroupInfo groupInfo  = null;
        if(devInfo != null)
        {
            groupInfo = RFDevGwInfo.getGroupInfoById(devInfo, mGroupId);
            // Objects are compared by reference. On the first call mGroupInfo is null, so a found
            // group G counts as a change and the method returns true. A later lookup that returns
            // the same G returns false and leaves mDevInfo as it was.
            if(groupInfo != mGroupInfo)
            {
                // A null lookup does not clear an existing group, but mDevInfo is still replaced.
                // The method then returns true because the old group remains.
                if(groupInfo != null)
                {
                    mGroupInfo = groupInfo;
                    refreshTitle();
                }
                mDevInfo = devInfo;

                if(mGroupInfo != null)
                {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * 刷新标题
     */
    private void refreshTitle(){
        if(mGroupInfo != null && mRecyclerView != null)
        {
            String name = mGroupInfo.name;
            if(name == null)
            {
                name = "";
            }
            setTitle(name);
        }
    }

    /**
     * 刷新整个列表数据
     */
    private void refreshList(){
        mGroupDatas.clear();
        // Filled from the current device and group. Positions in mGroupDatas are the adapter
        // positions.
        mGroupDatas.addAll(RFGWGroupDev.getGroupAllSlave(mDevInfo, mGroupInfo));
        if(mGroupAdapter != null)
        {
            mGroupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新某个设备列表项
     * @param handle 要刷新的设备句柄
     */
    private void refreshListItem(int handle)
    {

        for(int index = 0; index < mGroupDatas.size();index ++)
        {
            // Only the first slave with a matching handle is refreshed. A handle that is not in
            // this group is ignored.
            if(mGroupDatas.get(index).handle == handle)
            {
                if(mGroupAdapter != null)
                {
                    mGroupAdapter.notifyItemChanged(index);
                    return ;
                }
            }
        }
    }


    /**
     * 列表背景装饰
     */
    private class MyDecoration extends RecyclerView.ItemDecoration {

        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int lineWidth = getResources().getDimensionPixelSize(R.dimen.line_thickness_default);

        MyDecoration()
        {
            mPaint.setColor(getResources().getColor(R.color.black_20));
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDrawOver(c, parent, state);
            final int childCount = parent.getChildCount();
            if(childCount == 0)
            {
                return ;
            }

            final int parentChildCount = childCount;
            // The last child's bottom marks the bottom row, which gets no horizontal line beneath
            // it.
            View lastView = parent.getChildAt(parentChildCount - 1);
            int lastViewButtom = lastView.getBottom();

            for (int index = 0; index < parentChildCount; index++) {
                View childView = parent.getChildAt(index);
                // One-based position within the row grid. For example, adapter position 2 becomes
                // 3, and 3 % 3 == 0, so the third column gets no divider on its right.
                int childViewAdapterPosition = parent.getChildAdapterPosition(childView) + 1;
                int childViewHeight = childView.getHeight();
                // Vertical dividers are inset by a quarter of the item height at the top and at
                // the bottom.
                int space = childViewHeight / 4;

                if (childView.getBottom() != lastViewButtom) {
                    c.drawRect(childView.getLeft(), childView.getBottom(), childView.getRight(),
                            childView.getBottom() + lineWidth, mPaint
                    );
                }

                if (childViewAdapterPosition % 3 != 0) {

                    c.drawRect(childView.getRight(), childView.getTop() + space, childView.getRight() + lineWidth,
                            childView.getBottom() - space, mPaint);
                }
            }
        }
    }


    /**
     * 列表视图提供器
     */
     private class MyAdapter extends RecyclerView.Adapter<MyHolder>{

         @Override
         public int getItemCount() {
             return mGroupDatas.size();
         }

         @Override
         public void onBindViewHolder(MyHolder holder, int position) {
             holder.bindPosition(position);
         }

         @Override
         public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
             View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_light_group, parent, false);
             return new MyHolder(view);
         }

     }

    /**
     * 数据持有器
     */
     private class MyHolder extends RecyclerView.ViewHolder{


        private ImageView imageView;
        private TextView textView;




        private MyHolder( View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.iv_group_light_ic);
            textView  = (TextView) itemView.findViewById(R.id.tv_group_light_name);


        }

        /**
         *绑定数据
         * @param position 对应的记录位置
         */
        private void bindPosition(final int position){
            final Slave slave = mGroupDatas.get(position);
            // The state may be null. The icon then shows as off and taps do nothing.
            final RFLightState state = RFLightDev.getLightState(slave);



            textView.setText(WuDev.getWuDevName(slave));
            boolean isState =state != null &&  state.power;

            // The selected state drives the icon's on/off look.
            imageView.setSelected(isState);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(state != null)
                    {
                        // The same state object is changed in place, so the rebind that follows
                        // shows the new power value before any device update arrives.
                        state.ctrl_mode = 13;
                        state.power = !state.power;
                        // Sends the toggled state to the slave's own handle. Its later
                        // UE_INFO_MODIFY event goes through refreshListItem().
                        state.setLightState(slave.handle);
                        mGroupAdapter.notifyItemChanged(position);
                    }
                }
            });


        }

    }


}
