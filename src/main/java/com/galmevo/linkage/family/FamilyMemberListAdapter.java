/*
 * Renders the rows of a member list backed by an ArrayAdapter. getView inflates, sizes and wires a
 * row only when no recycled view is offered, keeps the looked-up child views in a ViewHolder
 * stored as the row's tag, and rebinds avatar, name and last-login text on every call. Edit,
 * delete and more clicks report the row position, which is re-tagged on each bind, to the
 * OnSwipeClickListener; edit and delete call the CancelSwipeListener first. The member passed as
 * myInfo is matched by id so that its name gets the styled suffix from getMyDesc.
 */
package com.galmevo.linkage.family;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.CircleImageView;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.List;
import java.util.Locale;

public class FamilyMemberListAdapter extends ArrayAdapter<LinkageCommunityMemberExport> {
    private Context mContext;
    /**
     * Avatar drawables indexed by member roleId, taken at construction from the lazily built array
     * in LinkageCommunityUtils.
     */
    private int[] mIconResIds;
    /**
     * Compared by id on every bind, so it has to be non-null before the first row is drawn.
     */
    private LinkageCommunityMemberExport mMyInfo;

    private OnSwipeClickListener mSwipeListener;
    private CancelSwipeListener mCancelListener;

    public FamilyMemberListAdapter(Context context,
                                   List<LinkageCommunityMemberExport> objects,
                                   LinkageCommunityMemberExport myInfo) {
        super(context, R.layout.layout_linkage_family_member_list_item, objects);
        mContext = context;
        mIconResIds = LinkageCommunityUtils.getAllHeadResId();
        mMyInfo = myInfo;
    }

    /**
     * Everything inside the null check runs once per new row view; the code after it runs for
     * every bind, including recycled views.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the root layout params from the
            // list, which the AbsListView.LayoutParams cast below depends on.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_linkage_family_member_list_item, parent, false);
            holder = new ViewHolder();
            holder.mIvIcon = (CircleImageView) convertView.findViewById(R.id.iv_family_member_list_item_icon);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_family_member_list_item_name);
            holder.mTvDate = (TextView) convertView.findViewById(R.id.tv_family_member_list_item_date);
            holder.mTvEdit = (TextView) convertView.findViewById(R.id.tv_family_member_list_item_edit);
            holder.mTvDel = (TextView) convertView.findViewById(R.id.tv_family_member_list_item_del);
            holder.mDivider = convertView.findViewById(R.id.view_linkage_family_member_bottom_divider);
            holder.mIvMore = (LinearLayout) convertView.findViewById(R.id.ll_family_member_list_item_more);

            // the clicked row's position is read from the view tag, set on every bind
            holder.mTvEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel listener is notified before the edit callback, so it always sees
                    // the cancel first.
                    if (mCancelListener != null) {
                        mCancelListener.onCancel();
                    }

                    if (mSwipeListener != null) {
                        // The tag is the Integer stored during the most recent bind, so the
                        // callback gets the position the row shows now.
                        mSwipeListener.onEdit((Integer) v.getTag());
                    }
                }
            });

            holder.mTvDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCancelListener != null) {
                        mCancelListener.onCancel();
                    }
                    if (mSwipeListener != null) {
                        mSwipeListener.onDelete((Integer) v.getTag());
                    }
                }
            });

            // Unlike edit and delete, this click does not notify the cancel listener.
            holder.mIvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSwipeListener != null) {
                        mSwipeListener.onSwipe((Integer) v.getTag());
                    }
                }
            });

            final ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();

            /* set layout */
            AbsListView.LayoutParams rootParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
            rootParams.height = sizeUtils.getDesiredHeight(368);
            convertView.setLayoutParams(rootParams);

            RelativeLayout.LayoutParams headParams = (RelativeLayout.LayoutParams) holder.mIvIcon.getLayoutParams();
            headParams.width = sizeUtils.getDesiredHeight(260);
            headParams.height = sizeUtils.getDesiredHeight(260);
            holder.mIvIcon.setLayoutParams(headParams);
            holder.mIvIcon.setBorderColor(mContext.getResources().getColor(R.color.linkage_black_transparent_10));
            holder.mIvIcon.setBorderWidth(ScreenUtil.dp2px(mContext, 1f));

            /* set text size */
            holder.mTvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            LinearLayout.LayoutParams dateParams = (LinearLayout.LayoutParams) holder.mTvDate.getLayoutParams();
            dateParams.topMargin = sizeUtils.getDesiredHeight(32);
            holder.mTvDate.setLayoutParams(dateParams);
            holder.mTvDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
            LinearLayout.LayoutParams editParams = (LinearLayout.LayoutParams) holder.mTvEdit.getLayoutParams();
            editParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            editParams.width = sizeUtils.getDesiredWidth(300);
            holder.mTvEdit.setLayoutParams(editParams);
            holder.mTvEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            LinearLayout.LayoutParams delParams = (LinearLayout.LayoutParams) holder.mTvDel.getLayoutParams();
            delParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            delParams.width = sizeUtils.getDesiredWidth(300);
            holder.mTvDel.setLayoutParams(delParams);
            holder.mTvDel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);

            RelativeLayout.LayoutParams dividerParams = (RelativeLayout.LayoutParams) holder.mDivider.getLayoutParams();
            // The divider height of 2 is set in raw pixels, not through ViewSizeUtils like the
            // other sizes.
            dividerParams.height = 2;
            holder.mDivider.setLayoutParams(dividerParams);

            // The holder is stored on the row so the recycled branch can recover it without
            // further findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Listeners are attached once at inflation, so the position must be re-tagged here or a
        // recycled row would report the position it was created for.
        holder.mTvEdit.setTag(position);
        holder.mTvDel.setTag(position);
        holder.mIvMore.setTag(position);

        LinkageCommunityMemberExport mem = getItem(position);
        // A roleId past the end of the array falls back to the first drawable; with the four icons
        // in LinkageCommunityUtils, roleId 4 shows index 0.
        if (mem.roleId < mIconResIds.length) {
            holder.mIvIcon.setImageResource(mIconResIds[mem.roleId]);
        } else {
            holder.mIvIcon.setImageResource(mIconResIds[0]);
        }

        // Only the current user's own row gets the styled suffix.
        if (mMyInfo.id == mem.id) {
            holder.mTvName.setText(getMyDesc(mContext, mem.desc));
        } else {
            holder.mTvName.setText(mem.desc);
        }

        // The resource string is used as a format with the date as its single argument; Locale.US
        // fixes how String.format handles the format regardless of device locale.
        String format = mContext.getString(R.string.linkage_family_mem_last_login_time);
        String date;
        // Chinese UI shows year first with numeric month; other languages show the time first and
        // an abbreviated month name.
        if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            date = TimeUtils.getDateBySec(mem.lastUserTime, "yyyy-MM-dd HH:mm");
        } else {
            date = TimeUtils.getDateBySec(mem.lastUserTime, "HH:mm, MMM dd, yyyy");
        }
        holder.mTvDate.setText(String.format(Locale.US, format, date));

        return convertView;
    }

    /**
     * Appends the linkage_family_mem_me string to desc and styles only the appended part: both
     * spans cover the range from desc.length() to str.length(), so with a 3-character name and a
     * 4-character suffix they cover 3 to 7, leaving the name unstyled while the suffix is drawn at
     * 0.7 size in linkage_black_transparent_40. Exclusive-exclusive spans do not grow when text is
     * inserted at either edge.
     */
    public static SpannableStringBuilder getMyDesc(Context context, String desc) {
        String str = desc + context.getString(R.string.linkage_family_mem_me);
        SpannableStringBuilder commonSpan = new SpannableStringBuilder(str);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                context.getResources().getColor(R.color.linkage_black_transparent_40));
        RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.7f);
        commonSpan.setSpan(colorSpan,
                desc.length(),
                str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        commonSpan.setSpan(relativeSizeSpan,
                desc.length(),
                str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return commonSpan;
    }

    /**
     * Cached child views for one row, kept as the row view's tag.
     */
    private class ViewHolder {
        CircleImageView mIvIcon;
        TextView mTvName;
        TextView mTvDate;
        TextView mTvEdit;
        TextView mTvDel;
        LinearLayout mIvMore;
        View mDivider;
    }

    /**
     * Each position is the adapter position that was tagged on the clicked view.
     */
    public interface OnSwipeClickListener {
        void onEdit(int position);

        void onDelete(int position);

        void onSwipe(int position);
    }

    public interface CancelSwipeListener {
        void onCancel();
    }

    /**
     * Listener fields are read at click time, so a replacement also applies to rows already on
     * screen.
     */
    public void setCancelSwipeListener(CancelSwipeListener listener) {
        mCancelListener = listener;
    }

    public void setOnSwipeClickListener(OnSwipeClickListener listener) {
        mSwipeListener = listener;
    }
}
