/*
 * Builds a compound input widget: a single-line EditText filling the width, with a TextView pinned
 * to its right edge that shows a "current/max" character count. The widget registers itself as the
 * EditText's watcher, so each edit recomputes the trimmed length and rewrites the counter. Colors,
 * sizes and the length limit apply at once, but the right margin only takes effect when
 * commitConfig re-adds both children.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CustomEditTextView extends RelativeLayout implements TextWatcher
{
	private float mTextSize = 15f;
	private float mEditSize = 20f;
	private int mEditColor = Color.DKGRAY;
	private int mTextColor = Color.DKGRAY;
	
	/**
	 * Kept as a short; setMaxLenth narrows its int argument into this field, and changeText prints
	 * it after the slash.
	 */
	private short mTextMaxLength = 6; 
	private short mTextCurLength = 0;
	
	private int mTextRMargin = 15;
	
	private TextView mTextView = null;
	private EditText mEditText = null;
	
	
	public CustomEditTextView(Context context)
	{
		super(context);
		init();
	}
	
	public CustomEditTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	private void addEditTextView()
	{
			// Removing the view first lets commitConfig run again without adding the same child
			// twice.
			removeView(mEditText);
			RelativeLayout.LayoutParams mEditLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mEditLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			addView(mEditText, mEditLayoutParams);
	}
	private void addTextView()
	{
			removeView(mTextView);
			
			RelativeLayout.LayoutParams mTextLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			mTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			mTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			// The margin is read only here, so a call to setTextMarginRight needs a later
			// commitConfig to show.
			mTextLayoutParams.setMargins(0, 0, mTextRMargin, 0);
			
			addView(mTextView,mTextLayoutParams);
	}
	
	@Override
	public void afterTextChanged(Editable s)
	{	
			// Counts the trimmed text, so "  ab " gives 2, while the LengthFilter limits raw
			// characters, spaces included.
			mTextCurLength = (short) s.toString().trim().length();
			
			changeText();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
		;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		;
	}
	 
	public void commitConfig()
	{
		// Re-adds both children with fresh layout params; the setText that follows fires
		// afterTextChanged, which refreshes the counter.
		addEditTextView();
		addTextView();
		
		//trim text of input
		mEditText.setText(mEditText.getText().toString().trim());
	}
	
	public int getEditLength()
	{
		return mTextCurLength;
	}
	
	public void setEditHint(String text)
	{
		mEditText.setHint(text);	
	}
	
	public void setEditText(String text)
	{
		mEditText.setText(text);	
	}
	
	public void setTextMarginRight(int margin)
	{
		mTextRMargin = margin;
	}
	
	public void setTextSize(float size)
	{
		mTextSize	 = size;
		mTextView.setTextSize(mTextSize);
	}
	public void setTextColor(int color)
	{
		mTextColor = color;
		mTextView.setTextColor(mTextColor);
	}
	
	public void setEditColor(int color)
	{
		mEditColor = color;
		mEditText.setTextColor(mEditColor);
	}
	
	public void setMaxLenth(int maxCount)
	{
		mTextMaxLength = (short) maxCount;
		InputFilter[] filters=new InputFilter[1];
		// setFilters replaces any filters already on the EditText with this single LengthFilter.
		filters[0]=new InputFilter.LengthFilter(mTextMaxLength);
		
		mEditText.setFilters(filters);

		
	}
	private void init()
	{

		//build Text
	    mTextView = new TextView(getContext());
		mTextView.setTextColor(mTextColor);
		mTextView.setTextSize(mTextSize);
		
		//build editText
		mEditText = new EditText(getContext());
		mEditText.setMaxLines(1);
		mEditText.setTextColor(mEditColor);
		mEditText.setTextSize(mEditSize);
		mEditText.addTextChangedListener(this);
		
		// The filter is set before commitConfig, so the counter's first refresh already shows the
		// default limit, e.g. "0/6".
		setMaxLenth(mTextMaxLength);	
		commitConfig();
	}
	private void changeText()
	{
		// Example: four trimmed characters with a limit of 6 give "4/6".
		String text = Short.toString(mTextCurLength);
		text += "/";
		text += Short.toString(mTextMaxLength);

		mTextView.setText(text);
	}
	
	public String getEditTextContent()
	{
		//trim text of input
		return mEditText.getText().toString().trim();
	}
}
