/*
 * Backs a list for editing family members, where each row lets the user swipe through avatar pages
 * to pick a role, type a name, or tap delete. Each row's avatar views are inflated once in the
 * constructor and kept in mAllHeadViews by row position; getView hands that row's list to a
 * FamilyMemHeadPagerAdapter. The page index doubles as the role id, so swiping writes the role
 * straight into the member object, and focused typing writes the name into the same object.
 * Deletion is reported through OnDeleteMemberListener with the row position.
 */
package com.galmevo.linkage.family;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.view.CircleImageView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.ArrayList;
import java.util.List;

public class FamilyEditListAdapter extends ArrayAdapter<LinkageCommunityMemberExport> {

    // 角色定义
    private static final int ROLE_NEW_MEMBER = 0;
    /**
     * Role ids run 0 to 4 in declaration order, e.g. ROLE_MOTHER is 0 + 1 + 1 = 2; they must match
     * the avatar page order because the selected page index is stored as roleId.
     */
    private static final int ROLE_FATHER = ROLE_NEW_MEMBER + 1;
    private static final int ROLE_MOTHER = ROLE_FATHER + 1;
    private static final int ROLE_ELDER_SISTER = ROLE_MOTHER + 1;
    private static final int ROLE_LITTLE_SISTER = ROLE_ELDER_SISTER + 1;

    private Context mContext;
    // 删除监听
    private OnDeleteMemberListener mDeleteListener;
    // 成员信息修改监听
    private OnMemberInfoChangeListener mChangeListener;

    // 头像资源集合
    private int[] headResIds;
    /**
     * Outer index is the row position and inner index is the avatar page, filled once in the
     * constructor for the rows present at that time.
     */
    private List<List<View>> mAllHeadViews;
    // 头像视图集合
    private List<View> mListViews;

    public FamilyEditListAdapter(Context context, List<LinkageCommunityMemberExport> datas) {
        super(context, R.layout.layout_linkage_edit_family_mem_list_item, datas);
        mContext = context;

        headResIds = LinkageCommunityUtils.getAllHeadResId();
        mAllHeadViews = new ArrayList<>();
        // 初始化所有头像
        for (int i = 0; i < datas.size(); i++) {
            // Ends up holding the last row's list; getView only uses its size, which is the same
            // for every row because each row gets one view per entry in headResIds.
            mListViews = new ArrayList<>();
            for (int j = 0; j < headResIds.length; j++) {
                // Each row gets its own view instances, since one view cannot sit in two pagers at
                // once.
                View contentView = LayoutInflater.from(mContext).inflate(
                         R.layout.layout_linkage_family_mem_head, null);
                CircleImageView headView = (CircleImageView) 
                        contentView.findViewById(R.id.civ_linkage_family_mem_head);
                headView.setImageResource(headResIds[j]);
                mListViews.add(contentView);
            }
            mAllHeadViews.add(mListViews);
        }
    }

    /**
     * Ids 1 to 4 get their own strings; 0 and any unknown id fall back to the new-member text.
     */
    public static String getRoleDesc(Context context, int roleId) {
        String desc;
        switch (roleId) {
            case ROLE_FATHER:
                desc = context.getString(R.string.family_role_father);
                break;
            case ROLE_MOTHER:
                desc = context.getString(R.string.family_role_mother);
                break;
            case ROLE_ELDER_SISTER:
                desc = context.getString(R.string.family_role_elder_sister);
                break;
            case ROLE_LITTLE_SISTER:
                desc = context.getString(R.string.family_role_little_sister);
                break;

            case ROLE_NEW_MEMBER:
            default:
                desc = context.getString(R.string.family_role_new_member);
                break;
        }

        return desc;
    }

    @SuppressLint({"ViewHolder", "ResourceAsColor"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LinkageCommunityMemberExport mem = getItem(position);

        // A fresh row view is inflated on every call and convertView is ignored, which is what the
        // ViewHolder lint suppression covers; the holder only groups references for the listeners
        // below.
        View itemView = LayoutInflater.from(mContext).inflate(
                R.layout.layout_linkage_edit_family_mem_list_item, parent, false);
        final ViewHolder item = new ViewHolder();
        item.mBtnDel = (Button) itemView.findViewById(R.id.btn_edit_list_item_del);
        item.mHeadPager = (ViewPager) itemView.findViewById(R.id.vp_edit_list_item_heads);
        item.mTvRole = (TextView) itemView.findViewById(R.id.tv_edit_list_item_role);
        item.mEtName = (ClearableLinedEditText) itemView.findViewById(
                R.id.clearable_text_edit_list_item_name);

        // Touch事件分发
        ((LinearLayout)itemView.findViewById(R.id.ll_edit_list_container)).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Forwards every touch on the container to the pager, so a swipe anywhere in the
                // row changes the avatar.
                return item.mHeadPager.dispatchTouchEvent(event);
            }
        });

        // 删除
        item.mBtnDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mDeleteListener != null) {
                    // Reports the position captured when this row was bound; the adapter does not
                    // remove the item itself.
                    mDeleteListener.onDelete(position);
                }
            }
        });

        item.mEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {

            @Override
            public void onTextChange(String text, boolean hasFocus) {
                // 有焦点才更新数据
                if (hasFocus) {
                    // The focus check keeps the setText call further down, made when the row is
                    // bound, from overwriting mem.desc or switching to the darker typing color.
                    item.mEtName.getEditText().setTextColor(
                            mContext.getResources().getColor(R.color.linkage_black_transparent_85));
                    mem.desc = text;
                }
            }
        });

        item.mHeadPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Page index becomes the role, e.g. landing on page 3 sets roleId 3, which
                // getRoleDesc shows as the elder-sister text.
                mem.roleId = (byte) position;
                item.mHeadPager.setCurrentItem(mem.roleId);

                // 更新角色显示
                String role = getRoleDesc(mContext, mem.roleId);
                item.mTvRole.setText(role);
            }

            @Override
            public void onPageScrolled(int positon, float offset, int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        ViewSizeUtils viewSizeUtils = ViewSizeUtils.getInstance();

        // 删除
        item.mBtnDel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        item.mBtnDel.setTextColor(
                mContext.getResources().getColorStateList(R.drawable.selector_edit_family_mem_del_text));
        // 头像
        LinearLayout.LayoutParams headLp = (LinearLayout.LayoutParams) item.mHeadPager.getLayoutParams();
        // Sizes come from ViewSizeUtils using fixed design values; the pager uses the width
        // scaling for both dimensions so it stays square.
        headLp.topMargin = viewSizeUtils.getDesiredHeight(72);
        headLp.width = viewSizeUtils.getDesiredWidth(360);
        headLp.height = viewSizeUtils.getDesiredWidth(360);
        item.mHeadPager.setLayoutParams(headLp);
        // 角色
        LinearLayout.LayoutParams roleLp = (LinearLayout.LayoutParams) item.mTvRole.getLayoutParams();
        roleLp.topMargin = viewSizeUtils.getDesiredHeight(60);
        item.mTvRole.setLayoutParams(roleLp);
        item.mTvRole.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // 名称输入框
        EditText editText = item.mEtName.getEditText();
        RelativeLayout.LayoutParams editTextLp = (RelativeLayout.LayoutParams) editText.getLayoutParams();
        editTextLp.topMargin = viewSizeUtils.getDesiredHeight(108);
        editText.setLayoutParams(editTextLp);
        editText.setTextColor(mContext.getResources().getColor(R.color.linkage_black_transparent_40));
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        // 编辑输入框删除按钮
        ImageView clearImageView = item.mEtName.getClearImageView();
        RelativeLayout.LayoutParams clearImageViewLp = (RelativeLayout.LayoutParams) clearImageView.getLayoutParams();
        clearImageViewLp.width = viewSizeUtils.getDesiredWidth(96);
        clearImageViewLp.height = viewSizeUtils.getDesiredWidth(96);
        clearImageView.setLayoutParams(clearImageViewLp);
        // 编辑输入框下划线
        View lineView = item.mEtName.getUnderLineView();
        RelativeLayout.LayoutParams lineViewLp = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
        lineViewLp.topMargin = viewSizeUtils.getDesiredHeight(64);
        // Plain pixels, not scaled, so the underline is 2 px thick on every screen.
        lineViewLp.height = 2;
        lineView.setLayoutParams(lineViewLp);
        lineView.setBackgroundColor(mContext.getResources().getColor(R.color.linkage_black_transparent_10));
        LinearLayout.LayoutParams linedEditTextLp = (LinearLayout.LayoutParams) item.mEtName.getLayoutParams();
        linedEditTextLp.bottomMargin = viewSizeUtils.getDesiredHeight(72);
        item.mEtName.setLayoutParams(linedEditTextLp);

        // 设置适配器
        item.mHeadPager.setAdapter(new FamilyMemHeadPagerAdapter(mAllHeadViews.get(position)));
        // viewpage左右预加载
        item.mHeadPager.setOffscreenPageLimit(mListViews.size());
        // page之间的间距
        item.mHeadPager.setPageMargin(mContext.getResources().getDimensionPixelSize(R.dimen.space_main_mid));
        // 添加过渡动画
        item.mHeadPager.setPageTransformer(true, new ZoomOutPageTransformer());

        // 初始化设置角色
        if (mem.roleId < headResIds.length) {
            // A roleId at or beyond the number of avatars leaves the pager on its first page.
            item.mHeadPager.setCurrentItem(mem.roleId);
        }

        // 设置名称
        item.mEtName.setText(mem.desc);
        // Name is filled last, after the text listener is attached; the focus check in that
        // listener makes this call leave the data unchanged.
        item.mEtName.setTextLenVisible(false);

        return itemView;
    }

    // viewpage适配器
    public static class FamilyMemHeadPagerAdapter extends PagerAdapter {
        /**
         * Holds the row's avatar views, shared with mAllHeadViews rather than copied.
         */
        public List<View> mListViews;

        public FamilyMemHeadPagerAdapter(List<View> listViews) {
            mListViews = listViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view for that page, which is the same object instantiateItem returned.
            container.removeView(mListViews.get(position));
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mListViews.get(position);
            // The same avatar views are reused each time a row is rebound into a new pager, so a
            // view may still sit in an old pager; adding a view that already has a parent throws,
            // so it is detached first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity check works because instantiateItem returns the page view itself as the key
            // object.
            return arg0 == arg1;
        }
    }

    public void setOnDeleteMemberListener(OnDeleteMemberListener listener) {
        mDeleteListener = listener;
    }

    public void setOnMemberInfoChangeListener(OnMemberInfoChangeListener listener) {
        mChangeListener = listener;
    }

    public interface OnDeleteMemberListener {
        void onDelete(int pos);
    }

    public interface OnMemberInfoChangeListener {
        void onMemberInfoChange(int pos);
    }

    /**
     * Created fresh per getView call and never stored as a tag; it only lets the listeners reach
     * the row's views.
     */
    private class ViewHolder {
        Button mBtnDel;
        ViewPager mHeadPager;
        TextView mTvRole;
        ClearableLinedEditText mEtName;
    }
}
