/*
 * Renders lock credential entries for both the add page and the edit page, choosing the row
 * controls by mType. In TYPE_ADD mode, each row shows a tick taken from the entry's
 * is_close_stat_reminder flag and no delete button. In TYPE_EDIT mode, the tick is hidden and a
 * delete button hands the row's entry to the registered OnDeleteListener, except on the row whose
 * index equals the current user index.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.utils.AppStyleManager;
import com.galmevo.airplug.R;
import com.galmevo.common.BaseListAdapter;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;

import java.util.List;

public class HutlonLockAddEditAdapter extends BaseListAdapter<HtlUserManageStat> {
    
    public final static int TYPE_EDIT = 2;      // 只能删除,不能操作选中按钮(此时隐藏)
    public final static int TYPE_ADD = 1;       // 可以选中,不能删除(此时隐藏)
    
    private int mType = 0;
    /**
     * Stays -1 until setCurrentUserIndex is called.
     */
    private int mCurIndex = -1;                     // 当前用户的index,等于当前用户的要隐藏删除按钮
    private OnDeleteListener mDeleteListener = null;    // 编辑页面的删除事件的接口


    public HutlonLockAddEditAdapter(Context context, List<HtlUserManageStat> data, int type) {
        super(context, data);
        mType = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            
            convertView = View.inflate(mContext, R.layout.item_htl_add_edit_lcok, null);
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_htl_item_name);
            holder.btnDelete = (Button) convertView.findViewById(R.id.btn_htl_item_delete);
            holder.imgVTick = (ImageView) convertView.findViewById(R.id.imgV_htl_item_tick);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        final HtlUserManageStat userManage = mDataSource.get(position);
        
        holder.txtName.setText(HtlHelper.getLockDesc(mContext, userManage.create_id));
        // Visibility is set on every bind because a recycled row may still carry the other state.
        if (mType == TYPE_ADD) {
            holder.btnDelete.setVisibility(View.GONE);
            if (userManage.is_close_stat_reminder) {
                holder.imgVTick.setVisibility(View.VISIBLE);
            } else {
                holder.imgVTick.setVisibility(View.GONE);
            }
            AppStyleManager.setMenuItemClickSelectorStyle(mContext, convertView);
        } else if (mType == TYPE_EDIT) {
            holder.imgVTick.setVisibility(View.GONE);
            // The current user's own entry keeps the button's space but hides the button, so that
            // entry cannot be removed from here.
            if (userManage.index == mCurIndex) {
                holder.btnDelete.setVisibility(View.INVISIBLE);
            } else {
                holder.btnDelete.setVisibility(View.VISIBLE);
            }
            // A new listener is set on every bind, so a recycled row's button always reports the
            // entry it now shows. With no listener registered, the click does nothing.
            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    if (mDeleteListener != null) {
                        mDeleteListener.onDelete(userManage);
                    }
                }
            });
        }
        
        return convertView;
    }
    
    public void setCurrentUserIndex(int curIndex) {
        mCurIndex = curIndex;
    }
    
    class ViewHolder {
        public TextView  txtName = null;
        public Button btnDelete = null;
        public ImageView imgVTick = null;
    }
    
    
    // 设置删除监听
    public void setOnDeleteListener(OnDeleteListener listener) {
        mDeleteListener = listener;
    }
    
    /**
     * 删除事件的监听
     */
    public static interface OnDeleteListener {
        public void onDelete(HtlUserManageStat userManage);
    }
    
}
