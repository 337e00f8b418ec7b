package com.ixnezo.view.dialog;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A chainable builder. Each setter only records a value on mAlert and returns this. show() hands
 * everything to mAlert.
 */
public class CustomDialog implements CustomDialogInterface{
	
	private AlertController mAlert;
	
	public CustomDialog(Activity ac){
		mAlert = new AlertController(ac, this, ac.getWindow().getDecorView());
	}
	
	@Override
	public void cancel() {
		mAlert.cancel();
		
	}

	@Override
	public void dismiss() {
		// dismiss() calls the same mAlert.cancel() as cancel(), so the two paths behave
		// identically here.
		mAlert.cancel();
	}

	/**
	 * setAdapter, setCursor, setItems and the single-choice setters all write mOnClickListener, so
	 * the last call wins. Their data sources use separate fields, which means calling more than
	 * one leaves several sources set.
	 */
	public CustomDialog setAdapter(ListAdapter adapter, final OnClickListener listener) {
	    mAlert.mAdapter = adapter;
	    mAlert.mOnClickListener = listener;
        return this;
    }

    public CustomDialog setBgRid(int bgRid) {
        mAlert.setBgRid(bgRid);
        return this;
    }
    
    public CustomDialog setBtnTextColor(int textColor) {
        mAlert.setBtnTextColor(textColor);
        return this;
    }
    
    /** 
     * Sets whether the dialog is cancelable or not.
     * 
     * @param cancelable Whether the dialog is cancelable.
     * 
     * @return This dialog object to allow for chaining of calls to set methods
     */
    public CustomDialog setCancelable(boolean cancelable) {
        mAlert.mCancelable = cancelable;
        return this;
    }

    public CustomDialog setCursor(final Cursor cursor, final OnClickListener listener,
            String labelColumn) {
    	mAlert.mCursor = cursor;
    	mAlert.mLabelColumn = labelColumn;
    	mAlert.mOnClickListener = listener;
        return this;
    }
    
    /**
     * This returns void, unlike the other setters, so it cannot be chained.
     */
    public void setDialogLineColor(Drawable line_color) {
        mAlert.setLineColor(line_color);

    }

    /** 
     * Set the resource id of the {@link Drawable} to be used in the title.
     * 
     * @param iconId The resource id of the {@link Drawable} to be used in the title.
     * 
     * @return This dialog object to allow for chaining of calls to set methods
     */
    public CustomDialog setIcon(int iconId) {
        mAlert.mIconId = iconId;
        return this;
    }

    public CustomDialog setItems(CharSequence[] items, final OnClickListener listener) {
    	mAlert.mItems = items;
    	mAlert.mOnClickListener = listener;
        return this;
    }
    
    /**
     * Set the message to display.
     * 
     * @param message The message to display
    * 
    * @return This dialog object to allow for chaining of calls to set methods
    */
   public CustomDialog setMessage(CharSequence message) {
       mAlert.mMessage = message;
       return this;
   }

   /**
    * Sets mIsMultiChoice to true and nothing here clears it. The checkbox listener is stored apart
    * from mOnClickListener.
    */
   public CustomDialog setMultiChoiceItems(Cursor cursor, String isCheckedColumn,
           String labelColumn, final OnMultiChoiceClickListener listener) {
	   mAlert.mCursor = cursor;
	   mAlert.mOnCheckboxClickListener = listener;
	   mAlert.mIsCheckedColumn = isCheckedColumn;
	   mAlert.mLabelColumn = labelColumn;
	   mAlert.mIsMultiChoice = true;
       return this;
   }

   /**
    * Same as the cursor variant, with checkedItems supplying the initial check state per item.
    */
   public CustomDialog setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
           final OnMultiChoiceClickListener listener) {
	   mAlert.mItems = items;
	   mAlert.mOnCheckboxClickListener = listener;
	   mAlert.mCheckedItems = checkedItems;
	   mAlert.mIsMultiChoice = true;
       return this;
   }

   /** 
    * Set a listener to be invoked when the negative button of the dialog is pressed.
    * @param text The text to display in the negative button
    * @param listener The {@link OnClickListener} to use.
    *
    * @return This dialog object to allow for chaining of calls to set methods
    */
   public CustomDialog setNegativeButton(CharSequence text, final OnClickListener listener) {
       mAlert.mNegativeButtonText = text;
       mAlert.mNegativeButtonListener = listener;
       return this;
   }
   
   /** 
    * Set a listener to be invoked when the neutral button of the dialog is pressed.
    * @param text The text to display in the neutral button
    * @param listener The {@link OnClickListener} to use.
    *
    * @return This dialog object to allow for chaining of calls to set methods
    */
   public CustomDialog setNeutralButton(CharSequence text, final OnClickListener listener) {
       mAlert.mNeutralButtonText = text;
       mAlert.mNeutralButtonListener = listener;
       return this;
   }

   /**
    * Sets a listener to be called when an item in the list has been selected.
    * @param listener the listener to be called
    *
    * @return This dialog object to allow for chaining of calls to set methods
    */
   public CustomDialog setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
	   mAlert.mOnItemSelectedListener = listener;
      return this;
   }
   
    /**
    * Sets whether touching outside the dialog cancels it.
    *
    * @return This dialog object to allow for chaining of calls to set methods
    */
   public CustomDialog setOutsideCancelable(boolean cancelable) {
       mAlert.setOutsideCancelable(cancelable);
       return this;
   }

    /** 
     * Set a listener to be invoked when the positive button of the dialog is pressed.
     * @param text The text to display in the positive button
     * @param listener The {@link OnClickListener} to use.
     *
     * @return This dialog object to allow for chaining of calls to set methods
     */
   public CustomDialog setPositiveButton(CharSequence text, final OnClickListener listener) {
       mAlert.mPositiveButtonText = text;
       mAlert.mPositiveButtonListener = listener;
       return this;
   }

   public CustomDialog setRecycleOnMeasureEnabled(boolean enabled) {
	   mAlert.mRecycleOnMeasure = enabled;
       return this;
   }

   /**
    * Sets mIsSingleChoice to true and nothing here clears it. Calling a multi-choice setter as
    * well leaves both flags true.
    */
   public CustomDialog setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn,
           final OnClickListener listener) {
	   mAlert.mCursor = cursor;
	   mAlert.mOnClickListener = listener;
	   mAlert.mCheckedItem = checkedItem;
	   mAlert.mLabelColumn = labelColumn;
	   mAlert.mIsSingleChoice = true;
       return this;
   }

   public CustomDialog setSingleChoiceItems(ListAdapter adapter, int checkedItem, final OnClickListener listener) {
	   mAlert.mAdapter = adapter;
	   mAlert.mOnClickListener = listener;
	   mAlert.mCheckedItem = checkedItem;
	   mAlert.mIsSingleChoice = true;
       return this;
   }
   
   public CustomDialog setSingleChoiceItems(CharSequence[] items, int checkedItem,
           final OnClickListener listener) {
	   mAlert.mItems = items;
	   mAlert.mOnClickListener = listener;
	   mAlert.mCheckedItem = checkedItem;
	   mAlert.mIsSingleChoice = true;
       return this;
   }
   
    /** 
     * Set the title text.
     * 
     * @return This dialog object to allow for chaining of calls to set methods
     */
   public CustomDialog setTitle(CharSequence title) {
       mAlert.mTitle = title;
       return this;
   }
   
   public CustomDialog setTitleColor(int color) {
       mAlert.setTitleColor(color);
       return this;
   }
   
   public CustomDialog setTitleLineVisible(boolean visible) {
       mAlert.setTitleLineVisible(visible);
       return this;
   }

   /**
    * Set a custom view to be the contents of the Dialog.
    * 
    * @param view The view to use as the contents of the Dialog.
    *
    * @return This dialog object to allow for chaining of calls to set methods
    */
   public CustomDialog setView(View view) {
       mAlert.mView = view;
       return this;
   }

	/**
	 * Returns this so that show() can end a setter chain.
	 */
	public CustomDialog show() {
		mAlert.show();
		return this;
	}
}
