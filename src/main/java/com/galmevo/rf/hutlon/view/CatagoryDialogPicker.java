/*
 * Shows a dialog with one wheel of category strings and reports the chosen string to a listener.
 * The caller sets the items, the preselected string and the listener before show, because onCreate
 * runs during the first show and initData copies the list into the wheel at that point. Confirm
 * reports mSelectItem and cancel reports nothing; both dismiss the dialog. show sizes the window
 * to 80% of the screen width and stretches the wheel to match.
 */
package com.galmevo.rf.hutlon.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class CatagoryDialogPicker extends Dialog implements View.OnClickListener
{
	private WheelView mWvCatagory;
	private Button mBtnSure, mBtnCancel;

	private List<String> mCatagoryList = new ArrayList<String>();
	private OnCatagorySelectListener mListener = null;

	/**
	 * Holds the string set by setSelection until initData resolves it against the list; after
	 * that, scrolling the wheel updates it.
	 */
	private String mSelectItem = "";

	public CatagoryDialogPicker(Context context, int theme)
	{
		super(context, theme);
	}

	public CatagoryDialogPicker(Context context)
	{
		super(context, R.style.date_picker_dialog);
	}

	/**
	 * Example: with items "A","B" and selection "C", indexOf gives -1, so index 0 is shown and
	 * mSelectItem becomes "A". With an empty list the size check keeps mSelectItem as it was set.
	 */
	private void initData()
	{
		mWvCatagory.setOffset(1);
		mWvCatagory.setItems(mCatagoryList);
		int selectionIdx = mCatagoryList.indexOf(mSelectItem);
		if (selectionIdx == -1)
			selectionIdx = 0;
		mWvCatagory.setSeletion(selectionIdx);
		if (selectionIdx < mCatagoryList.size())
			mSelectItem = mCatagoryList.get(selectionIdx);
		setListener();
	}

	private void setListener()
	{
		mWvCatagory.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String str)
			{
				// The choice lives only in mSelectItem. If the wheel is never moved, the item
				// shown when the dialog opened is reported.
				mSelectItem = str;
			}
		});

	}


	/**
	 * The wheel is given the full dialog width computed in show.
	 */
	private void setWheelViewWidth(int dialogWidth)
	{
		ViewGroup.LayoutParams lp = mWvCatagory.getLayoutParams();
		lp.width = dialogWidth;
		mWvCatagory.setLayoutParams(lp);

	}

	@Override
	public void onClick(View v)
	{
		// Any other button, here cancel, dismisses without calling the listener.
		if (v.getId() == R.id.btn_dialog_sure)
		{
			if (mListener != null)
				mListener.onSelect(mSelectItem);
		}
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_catagory_picker_htl);
		mWvCatagory = (WheelView) findViewById(R.id.wv_dialog_catagory);
		mBtnSure = (Button) findViewById(R.id.btn_dialog_sure);
		mBtnCancel = (Button) findViewById(R.id.btn_dialog_cancels);
		mBtnSure.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		((TextView)findViewById(R.id.txt_title)).setText(R.string.history_category);

		initData();

		// The back key and outside touches cannot close the dialog, so the listener is reached
		// only through the two buttons.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	public void setCatagoryListener(OnCatagorySelectListener listener)
	{
		this.mListener = listener;
	}

	public interface OnCatagorySelectListener
	{
		public void onSelect(String cat);
	}

	/**
	 * Replaces the whole list, and null or no arguments leave it empty. Changes after the first
	 * show do not reach the wheel, because initData runs once, in onCreate.
	 */
	public void setItems(String... catagorys){
		mCatagoryList.clear();
		if (catagorys != null && catagorys.length > 0) {
			for (String temp : catagorys) {
				mCatagoryList.add(temp);
			}
		}
	}
	
	public void setSelection(String select){
		mSelectItem = select;
	}

	@Override
	public void show()
	{
		super.show();
		Window dWindow = getWindow();
		WindowManager.LayoutParams dLayoutParams = dWindow.getAttributes();
		dWindow.setGravity(Gravity.CENTER);

		DisplayMetrics dMetrics = getContext().getResources().getDisplayMetrics();
		// Example: a screen 1080 pixels wide gives a dialog width of 864.
		dLayoutParams.width = (int) (dMetrics.widthPixels * 0.8f);
		dLayoutParams.alpha = 0.95f;
		dWindow.setAttributes(dLayoutParams);
		setWheelViewWidth(dLayoutParams.width);
	}

}
