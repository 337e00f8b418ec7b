/*
 * Keeps an EditText within a maximum length measured by CLib.ClGetStringUTFCharsLength, rolling
 * back any edit that exceeds it. beforeTextChanged snapshots the text, and afterTextChanged
 * restores that snapshot when the new text is too long, showing errMsg only once setEditText has
 * supplied a field and a non-empty message. EditInputSpace separately makes Enter clear focus.
 */
package com.ixnezo.view;

import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Config;

public class EditTextWatcher implements TextWatcher {

	private String lastStr = new String();
	private String before = null;
	private int maxlen;
	private EditText mEditText = null;
	private String errMsg = null;

	public EditTextWatcher(int max) {
		maxlen = max;
	}
	public static boolean EditInputSpace(EditText edit) {
		if(edit != null) {
			edit.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Enter clears focus instead of inserting a newline. EditInputSpace itself
					// always returns false.
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						edit.clearFocus();
						return true;
					}
					return false;
				}
			});
		}
		return false;
	}

	@Override
	public void afterTextChanged(Editable s) {
		try {

			String meditable = s.toString();
			// Skips text already handled; the rollback's replace re-enters this method with the
			// restored text, which differs from lastStr, passes the length check and ends there.
			if (!lastStr.equals(meditable)) {
				lastStr = new String(meditable);
				String inputString = meditable;
				int inputLen = CLib.ClGetStringUTFCharsLength(inputString);

				if(inputLen > maxlen) {
					if(mEditText != null && !TextUtils.isEmpty(errMsg)) {
						// AlertToast.showAlert is used when Config.isWujia is set or on Lollipop
						// and later; older versions use the field's setError.
						if(Config.getInstance().isWujia()) {
							AlertToast.showAlert(mEditText.getContext(),errMsg);
						} else {
							int SDK_INT = Build.VERSION.SDK_INT;
							if (SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
								mEditText.setError(errMsg);
							} else {
								AlertToast.showAlert(mEditText.getContext(),errMsg);
							}
						}
					}
					s.replace(0, s.length(), before);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		before = s.toString();
	}

	public void setEditText(EditText edit, String errMessage) {
		mEditText = edit;
		errMsg = errMessage;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
}
