/*
 * Shows a one-button notice dialog whose title and body text come from the two-string constructor
 * and are applied when the dialog is created. The title view is hidden when no title is given, and
 * touching outside cancels the dialog. Clicking the confirm button calls the optional listener
 * before the dialog closes.
 */
package com.ixnezo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmevo.airplug.R;

public class NoticeDialog extends Dialog implements android.view.View.OnClickListener {

    public interface OnCateGoryListener {
        public void onClick();
    }

    private OnCateGoryListener onBirthListener;
    private TextView Content;
    private TextView mTitle;
    private TextView btnSure;
    private String title;
    private String label;


    public NoticeDialog(Context context) {
        super(context, R.style.dialog_notice_style);
    }


    public NoticeDialog(Context context, String title, String label) {
        super(context, R.style.dialog_notice_style);
        this.title = title;
        this.label = label;
    }

    @Override
    public void onClick(View v) {
        // Every click through this handler ends with dismiss(); only the confirm button runs the
        // listener first.
        if (v == btnSure) {
            if (onBirthListener != null) {
                onBirthListener.onClick();
            }
        } else {
            dismiss();
        }
        dismiss();

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bsvw_layout_notice_dialog);

        Content = (TextView) findViewById(R.id.tv_notice_content);
        mTitle = (TextView) findViewById(R.id.tv_notice_title);
        btnSure = (TextView) findViewById(R.id.btn_myinfo_sure);
        btnSure.setOnClickListener(this);

        // title and label are read in onCreate, which runs when the dialog is first shown, so they
        // take effect only if the constructor set them.
        if (!TextUtils.isEmpty(title))
            mTitle.setText(title);
        else
            mTitle.setVisibility(View.GONE);

        // An empty or null label leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(label))
            Content.setText(label);
        setCanceledOnTouchOutside(true);
    }


    public void setBirthdayListener(OnCateGoryListener onBirthListener) {
        this.onBirthListener = onBirthListener;
    }
}
