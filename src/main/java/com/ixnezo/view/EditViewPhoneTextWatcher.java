/*
 * Formats digit-only input in an editable text field into space-separated groups as the user
 * types, and sends an empty message with what 0x1234 to the supplied Handler whenever the text,
 * spaces removed, becomes empty.
 */
package com.ixnezo.view;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

public class EditViewPhoneTextWatcher implements TextWatcher
{
	
	private Handler handler;
	
	private final int MSGWHAT_CLEARPWD=0x1234;
	
	private String lastStr=new String();
	
	private String before=null;
	
	private int count=0;
	
	public EditViewPhoneTextWatcher( )
	{
		
		
	}
	
	public EditViewPhoneTextWatcher(Handler h)
	{
		handler=h;
	}

	
	/**
	 * Splits into a group of 3, a group of 4 and the remainder; for example "12345" gives "123 45"
	 * and "12345678901" gives "123 4567 8901".
	 */
	private String formatId(String str)
	{
		String ret=new String();
		if(str.length()<=3)
			ret=str.substring(0, str.length());
		else if(str.length()>3&&str.length()<8)
		{
			ret=str.substring(0, 3)+" "+str.substring(3, str.length());
		}
		else if(str.length()>=8)
		{
			ret=str.substring(0, 3)+" "+str.substring(3,7)+" "+str.substring(7, str.length());
		}
		return ret;
	}
	
	
	public void afterTextChanged(Editable s)
	{
	
		try
		{
			String str=s.toString();
			// Replacing the text below fires this callback again with the formatted text; the
			// lastStr comparison ends that re-entry once the text comes back unchanged.
			if (!lastStr.equals(str))
			{
				lastStr = new String(str);
				str = str.replaceAll(" ", "");
				if (str.length() == 0)
				{
					handler.sendEmptyMessage(MSGWHAT_CLEARPWD);
				}
				if (str.matches("[0-9]+"))
				{

					// Only strings of up to 11 digits are regrouped; longer digit strings, or
					// input with other characters, are left as typed.
					if (str.length() < 12)
					{

						s.replace(0, s.length(), formatId(str));

					}

				}
			}
		}catch(Exception ex)
		{
			
		}
		 
	
	}

	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		count++;
	
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		
		// Records the text as it was before the first change only, because count stays nonzero
		// after this.
		if(count==0)
		{
			before=s.toString();
			count++;
		}

	}

}
