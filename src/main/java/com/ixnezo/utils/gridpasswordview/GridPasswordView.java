package com.ixnezo.utils.gridpasswordview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of boxes for a numeric password, one digit per box, shown as dots. The first box is the
 * input field that takes all typing; each typed digit goes to the next free box and the delete
 * key clears the last one. getPassWord() gives the digits typed so far.
 */
public class GridPasswordView extends LinearLayout {

    private static final int DEFAULT_PASSWORD_LENGTH = 6;
    private static final String DOT = "\u25CF";
    private static final int LINE_COLOR = 0xFFAAAAAA;

    private final int passwordLength = DEFAULT_PASSWORD_LENGTH;
    private String[] passwordArr;
    private TextView[] viewArr;
    private ImeDelBugFixedEditText inputView;

    public GridPasswordView(Context context) {
        super(context);
        initViews(context);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GridPasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        border.setStroke(dp(1), LINE_COLOR);
        setBackground(border);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(LINE_COLOR);
        divider.setSize(dp(1), 1);
        setDividerDrawable(divider);

        passwordArr = new String[passwordLength];
        viewArr = new TextView[passwordLength];

        inputView = new ImeDelBugFixedEditText(context);
        inputView.setBackground(null);
        inputView.setCursorVisible(false);
        inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputView.setFilters(new InputFilter[] { new InputFilter.LengthFilter(passwordLength) });
        inputView.setDelKeyEventListener(new ImeDelBugFixedEditText.OnDelKeyEventListener() {
            @Override
            public void onDeleteClick() {
                for (int i = passwordArr.length - 1; i >= 0; i--) {
                    if (passwordArr[i] != null) {
                        passwordArr[i] = null;
                        viewArr[i].setText(null);
                        break;
                    }
                }
            }
        });
        inputView.addTextChangedListener(textWatcher);
        viewArr[0] = inputView;
        for (int i = 0; i < passwordLength; i++) {
            TextView tv = i == 0 ? inputView : new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.DKGRAY);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setPadding(0, 0, 0, 0);
            viewArr[i] = tv;
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                forceInputViewGetFocus();
            }
        });
    }

    private void forceInputViewGetFocus() {
        inputView.setFocusable(true);
        inputView.setFocusableInTouchMode(true);
        inputView.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Moves what is typed into the first box to the next free box, shown as a dot. */
    private final TextWatcher textWatcher = new TextWatcher() {
        private boolean busy = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (busy || s == null) {
                return;
            }
            String typed = s.toString().replace(DOT, "");
            if (typed.isEmpty()) {
                return;
            }
            busy = true;
            for (int c = 0; c < typed.length(); c++) {
                for (int i = 0; i < passwordArr.length; i++) {
                    if (passwordArr[i] == null) {
                        passwordArr[i] = String.valueOf(typed.charAt(c));
                        break;
                    }
                }
            }
            for (int i = 0; i < passwordArr.length; i++) {
                viewArr[i].setText(passwordArr[i] != null ? DOT : null);
            }
            inputView.setSelection(inputView.getText().length());
            busy = false;
        }
    };

    /**
     * The digits typed so far.
     */
    public String getPassWord() {
        StringBuilder sb = new StringBuilder();
        for (String p : passwordArr) {
            if (p != null) {
                sb.append(p);
            }
        }
        return sb.toString();
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }
}
