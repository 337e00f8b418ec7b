/*
 * Wraps an EditText with a clear button, a length counter and an underline, and enforces a
 * byte-length limit on what is typed. The view registers itself as the field's TextWatcher.
 * beforeTextChanged saves the old text, onTextChanged updates the visibility of the clear button
 * and counter and notifies the listener, and afterTextChanged restores the saved text when the new
 * text's byte count exceeds mMaxLen. setText clears isFromInput before changing the text, so the
 * listener is told that change did not come from the user.
 */
package com.galmevo.linkage.family;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.LanguageManager;
import com.galmevo.airplug.R;

import java.util.Locale;

public class ClearableLinedEditText extends RelativeLayout implements TextWatcher, View.OnFocusChangeListener {

    private ImageView mIvClear;
    private TextView mTvTextLen;
    private EditText mEtInput;
    /**
     * Serves as both the character cap of the LengthFilter and the byte cap checked in
     * afterTextChanged.
     */
    private int mMaxLen = 24;
    private View mLine;

    /**
     * Snapshot taken in beforeTextChanged and restored when an edit exceeds the byte limit.
     */
    private String lastInput = "";
    private boolean mShowTextLen;
    private OnTextChangeListener mListener;
    /**
     * Bytes per Chinese character under UTF-8, the Android default charset, used to convert byte
     * counts into character counts.
     */
    private static final int ZH_CHAR_LEN = 3;
    private static final int DEF_MAX_LEN = 24;
    /**
     * Set false by setText and reset to true after the listener is notified; if no listener is
     * set, it stays false until one is.
     */
    private boolean isFromInput = true;
    private boolean hasLenthLimit = true;
    private boolean alwaysShowLenAndClear = true;

    public ClearableLinedEditText(Context context) {
        this(context, null);
    }

    public ClearableLinedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearableLinedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // load layout file
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_clearable_edit_text, this);
        mEtInput = (EditText) view.findViewById(R.id.et_clearable_edit_text_input);
        mIvClear = (ImageView) view.findViewById(R.id.iv_clearable_edit_text_clear);
        mTvTextLen = (TextView) view.findViewById(R.id.tv_clearable_edit_text_len);
        mLine = view.findViewById(R.id.view_clearable_edit_text_under_line);

        // set listener
        mEtInput.addTextChangedListener(this);
        // set length
        mEtInput.setMaxEms(mMaxLen);
        // LengthFilter counts characters, not bytes; the byte limit is enforced separately in
        // afterTextChanged.
        mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLen)});
        // set click listener
        mIvClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the TextWatcher like any edit, so the listener and counter see the
                // empty text.
                mEtInput.setText("");
                if(!alwaysShowLenAndClear)
                    mIvClear.setVisibility(View.GONE);
            }
        });

        // mShowTextLen is still false here, so the counter starts hidden until a caller turns it
        // on.
        setTextLenVisible(mShowTextLen);
    }

    /**
     * 调整输入框的位置，必须加载到Activity中才有用
     */
    public void adjustEditTextPosition() {
        // Posted because getWidth() returns 0 until layout has run. Example: rightMargin 0,
        // counter width 60, counter margins 0+24, clear margins 0+48 and width 96 give a left
        // padding of 228.
        post(new Runnable() {

            @Override
            public void run() {
                RelativeLayout.LayoutParams etParam = (LayoutParams) mEtInput.getLayoutParams();
                RelativeLayout.LayoutParams lenParam = (LayoutParams) mTvTextLen.getLayoutParams();
                RelativeLayout.LayoutParams clearParam = (LayoutParams) mIvClear.getLayoutParams();

                int left = etParam.rightMargin + mTvTextLen.getWidth();
                int right = lenParam.leftMargin + lenParam.rightMargin
                        + clearParam.leftMargin + clearParam.rightMargin + clearParam.width;

                mEtInput.setPadding(left + right, 0, 0, 0);
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        lastInput = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Skips visibility updates and the listener when the text is longer than mMaxLen
        // characters while the limit is on.
        if(s.toString().length()>mMaxLen && hasLenthLimit) return;
        if(!alwaysShowLenAndClear) {
            if (s.length() > 0) {
                mIvClear.setVisibility(View.VISIBLE);
                setTextLenVisible(true);
            } else {
                mIvClear.setVisibility(View.GONE);
                setTextLenVisible(false);
            }
        }
        if (mListener != null) {
            // The text is trimmed before it is passed on, so whitespace-only input arrives as an
            // empty string.
            mListener.onTextChange(s.toString().trim(), isFromInput);
            isFromInput = true;
        }

        // Recomputes the counter text for the new content, using whatever visibility is already
        // chosen.
        setTextLenVisible(mShowTextLen);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // A too-long edit is undone by restoring lastInput. That setText re-enters the watcher,
        // and the cycle stops once the restored text is within the limit.
        if(s.toString().getBytes().length > mMaxLen && hasLenthLimit) {
            mEtInput.setText(lastInput);
            // Moves the caret to the end, since setText would otherwise reset the cursor.
            mEtInput.setSelection(mEtInput.getText().length());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    /**
     * 设置输入框展示的长度，中文字符个数或字节数
     * @param visible 是否显示长度
     */
    public void setTextLenVisible(boolean visible) {
        mShowTextLen = visible;
        if(mShowTextLen) {
            mTvTextLen.setVisibility(View.VISIBLE);
            String text;
            // 中文时，转换为中文字符个数
            if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                // Rounds the byte count up to whole characters. Example: 7 bytes gives (7+2)/3 =
                // 3, and with mMaxLen 24 the counter reads "3/8".
                int len = (mEtInput.getText().toString().getBytes().length + ZH_CHAR_LEN - 1) / ZH_CHAR_LEN;
                int maxLen = mMaxLen / ZH_CHAR_LEN;
                text = String.format(Locale.US, "%d/%d", len, maxLen);
            } else {
                text = String.format(Locale.US, "%d/%d", mEtInput.getText().toString().getBytes().length, mMaxLen);
            }
            mTvTextLen.setText(text);
        } else {
            mTvTextLen.setVisibility(View.GONE);
        }
    }

    public void setUnderLineVisible(boolean visible) {
        if(visible) {
            mLine.setVisibility(View.VISIBLE);
        } else {
            mLine.setVisibility(View.GONE);
        }
    }

    /**
     * 设置输入框最大输入个数
     * @param len 输入框允许输入字节数
     */
    public void setMaxLength(int len) {
        // Zero or negative lengths fall back to 24.
        if(len <= 0) {
            len = DEF_MAX_LEN;
        }
        mMaxLen = len;
        mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLen)});
    }

    public void setLengthLimitEnable(boolean enable) {
        hasLenthLimit = enable;
        if(hasLenthLimit)
            mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mMaxLen)});
        else
            mEtInput.setFilters(new InputFilter[0]);
    }

    public void setHint(String txt) {
        if(txt != null && mEtInput != null)
            mEtInput.setHint(txt);
    }

    public void setText(String txt){
        // Cleared before setText, because mEtInput.setText triggers onTextChanged synchronously
        // and the listener reads this flag there.
        isFromInput = false;
        if(txt != null && mEtInput != null) {
            mEtInput.setText(txt);
            // Moves the caret to the end on a later message-queue pass, after the text change has
            // been processed.
            mEtInput.post(new Runnable() {
                @Override
                public void run() {
                    mEtInput.setSelection(mEtInput.getText().length());
                }
            });
            setTextLenVisible(mShowTextLen);
        }
    }

    public ImageView getClearImageView() {
        return mIvClear;
    }

    public EditText getEditText() {
        return mEtInput;
    }

    public TextView getLenTextView() {
        return mTvTextLen;
    }

    public View getUnderLineView() {
        return mLine;
    }

    public void setTextLenColor(int color) {
        mTvTextLen.setTextColor(color);
    }

    public void setTextSize(int u) {
        mEtInput.setTextSize(u);
    }

    public void setAlwaysShowLenAndClear(boolean enable) {
        alwaysShowLenAndClear = enable;
        // Also sets the counter flag. When disabled, the views are not hidden here; they are shown
        // or hidden on the next text change.
        mShowTextLen = enable;
        if(alwaysShowLenAndClear) {
            mTvTextLen.setVisibility(View.VISIBLE);
            mIvClear.setVisibility(View.VISIBLE);
        }
    }

    public void setOnTextChangeListener(OnTextChangeListener l) {
        this.mListener = l;
    }

    /**
     * 输入框有变化的监听接口
     */
    public static interface OnTextChangeListener {
        /**
         * 当输入框字符串变化时
         * @param text 输入框最新的内容
         */
        void onTextChange(String text, boolean isFromInput);
    }
}
