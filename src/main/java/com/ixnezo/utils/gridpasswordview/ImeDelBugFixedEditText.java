/*
 * An EditText that turns a one-character backward delete from the input method into a DEL key
 * press, and hands each DEL key-down to a registered listener instead of the default editing.
 * onCreateInputConnection wraps the connection EditText builds. The wrapper's
 * deleteSurroundingText sends DEL down and up through its own sendKeyEvent, which intercepts the
 * down event whenever a listener is set. The listener field is read on every key, so
 * setDelKeyEventListener can be called at any time, and null restores normal deletion.
 */
package com.ixnezo.utils.gridpasswordview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public class ImeDelBugFixedEditText extends EditText
{
    private OnDelKeyEventListener delKeyEventListener;

    public ImeDelBugFixedEditText (Context context)
    {
        super(context);
    }

    public ImeDelBugFixedEditText (Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ImeDelBugFixedEditText (Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection (EditorInfo outAttrs)
    {
        // The wrapper passes every call to the connection EditText would have returned, except the
        // two overrides below.
        return new ZanyInputConnection(super.onCreateInputConnection(outAttrs), true);
    }

    private class ZanyInputConnection extends InputConnectionWrapper
    {
        public ZanyInputConnection (InputConnection target, boolean mutable)
        {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText (int beforeLength, int afterLength)
        {

            // Only exactly one character before the cursor and none after counts as backspace.
            // Other lengths, such as (2, 0) or (0, 1), reach the wrapped connection unchanged.
            if (beforeLength == 1 && afterLength == 0)
            {
                // backspace
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }

            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent (KeyEvent event)
        {

            // Only the DOWN half of DEL is intercepted. UP and all other keys pass through.
            // Because of the && above, the UP event is sent only when this method returns true for
            // DOWN.
            if (event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_DEL))
            {
                if (null != delKeyEventListener)
                {
                    delKeyEventListener.onDeleteClick();
                    return true;
                }

            }

            return super.sendKeyEvent(event);
        }

    }

    /**
     * Called once per DEL key-down that reaches the wrapped input connection, including each
     * translated single-character delete.
     */
    public interface OnDelKeyEventListener
    {
        void onDeleteClick ();
    }

    public void setDelKeyEventListener (OnDelKeyEventListener onDelKeyEventListener)
    {
        this.delKeyEventListener = onDelKeyEventListener;
    }
}
