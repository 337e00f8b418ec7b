package com.ixnezo.utils;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Tells its listener, after each change of an input's text, whether the input is now empty
 * (pages use it to enable a button once every field is filled).
 */
public class TextInputWatcher implements TextWatcher {

	public interface TextListener {
		/** isEmpty: the input holds no text after the change */
		void txtChangeListener(boolean isEmpty);
	}

	private final EditText editText;
	private TextListener listener = null;

	public TextInputWatcher(EditText editText) {
		this.editText = editText;
	}

	/** Sets the listener (null for none); returns this watcher for addTextChangedListener. */
	public TextInputWatcher setTextInputListener(TextListener listener) {
		this.listener = listener;
		return this;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (listener != null) {
			CharSequence text = s != null ? s : (editText != null ? editText.getText() : null);
			listener.txtChangeListener(TextUtils.isEmpty(text));
		}
	}
}
