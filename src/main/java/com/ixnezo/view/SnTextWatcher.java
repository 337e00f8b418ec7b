/*
 * Reformats an edit field as the user types: purely numeric input under 13 digits is split into
 * groups of four separated by spaces, other input has its spaces removed. Input over 16
 * characters, or over 16 UTF-8 bytes when it holds multi-byte characters, is reset to the text
 * saved before the latest insertion. Emptying the field sends MSGWHAT_CLEARPWD to the handler when
 * one is given.
 */
package com.ixnezo.view;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

public class SnTextWatcher implements TextWatcher 
{
	public final static int MSGWHAT_CLEARPWD = 0x1234;
	private String lastStr = new String();
	private String before = null;
    private Handler handler;    
    
    public SnTextWatcher(Handler handler)
    {
        super();
        this.handler = handler;
    }
    public SnTextWatcher(){handler =  null;}
	
    /**
     * n is the group count rounded up, and only the last group gets no trailing space. Example:
     * 1234567890 becomes 1234 5678 90.
     */
    private String formatId(String num)
    {
    	String formatedStr = new String();
    	int i = 0;
    	int n = num.length()/4;
    	if (0 < (num.length()%4))
    	{
    		n++;
    	}
    	for (i = 0; i < n; i ++)
    	{
    		if ((i+1) < n)
    		{
        		formatedStr += num.substring(i*4, (i*4)+4);
        		formatedStr += " ";
    		}
    		else
    		{
        		formatedStr += num.substring(i*4);
    		}
    	}
    	return formatedStr;
    }
    
    @Override
    public void afterTextChanged(Editable s) 
    {
    	
    	try
    	{
 
    		String editable = "";
		    editable = s.toString();
		    // Each replace below fires this watcher again; the second pass rebuilds the same text,
		    // and the replace with identical text then ends here, which stops the recursion.
		    if (lastStr.equals(editable)) {
		    	return;
		    }
		   lastStr = new String(editable);
		    editable = editable.replaceAll(" ", "");
		    
		    if (0 == editable.length() && handler != null)
		    {
		        handler.sendEmptyMessage(MSGWHAT_CLEARPWD);
			}
		    // More bytes than characters means the text holds characters outside ASCII.
		    if (editable.length() < editable.getBytes().length)
		    {
		    	if (editable.getBytes("UTF-8").length > 16)
		    	{
		    		s.replace(0, s.length(), before);
		    	}
		    	else
		    	{
		    		s.replace(0, s.length(), editable);
		    	}
		    }
		    else if(editable.matches("[0-9]+") && (editable.length() < 13))
		    {
		    	 s.replace(0, s.length(), formatId(editable));
		    }
		    else if (editable.length() > 16)
		    {
		    	s.replace(0, s.length(), before);
		    }
		    else
			{
				s.replace(0, s.length(), editable);
			}
    	}catch (Exception e) {}
	    
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) 
	{
		// Saves the text only when nothing is being replaced, so before holds the content prior to
		// the latest insertion and serves as the reset target in afterTextChanged.
		if (0 == count)
		{
			before = s.toString();
			count++;
		}
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before,int count) 
	{
		if (2 == count)
		{
			count = 0;
		}
		count++;
	}
}
