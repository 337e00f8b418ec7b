package com.ixnezo.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Shows a serial number being typed in groups of four, as MyUtils.formatSnShow does
 * ("6012 3456 7890"); readers of the input remove the spaces again.
 */
public class SnTextWatcherUtils implements TextWatcher {
    private final EditText editText;
    private boolean formatting = false;

    public SnTextWatcherUtils(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (formatting || s == null) {
            return;
        }
        String raw = s.toString();
        String formatted = group(raw.replace(" ", ""));
        if (formatted.equals(raw)) {
            return;
        }
        // Keeps the cursor behind the same number of non-space characters.
        int cursor = editText.getSelectionEnd();
        int charsBefore = 0;
        for (int i = 0; i < Math.min(Math.max(cursor, 0), raw.length()); i++) {
            if (raw.charAt(i) != ' ') {
                charsBefore++;
            }
        }
        int newCursor = 0;
        int seen = 0;
        while (newCursor < formatted.length() && seen < charsBefore) {
            if (formatted.charAt(newCursor) != ' ') {
                seen++;
            }
            newCursor++;
        }
        formatting = true;
        s.replace(0, s.length(), formatted);
        formatting = false;
        editText.setSelection(Math.min(newCursor, editText.getText().length()));
    }

    private static String group(String chars) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chars.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                sb.append(' ');
            }
            sb.append(chars.charAt(i));
        }
        return sb.toString();
    }
}
