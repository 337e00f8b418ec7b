/*
 * Keeps the edited text within 63 UTF-8 bytes: beforeTextChanged saves the text ahead of an
 * insertion, and afterTextChanged puts that saved text back when the new text is longer.
 */
package com.ixnezo.view;

import android.text.Editable;
import android.text.TextWatcher;

public class TimerTextWatcher implements TextWatcher {
	
	private String lastStr = new String();
	private String before = null;
	int count = 0; 
    public void afterTextChanged(Editable s) {  
    	try{
    		
    		
	        String edit = s.toString();  
	        // Each replace calls this method again; lastStr makes the repeat call with the same
	        // text skip, which ends the loop.
	        if(!lastStr.equals(edit) )
	        {  
	        	lastStr = new String(edit);
	        	int maxlen = 63;
	        	if(edit.getBytes("UTF-8").length<=maxlen)
	        	{
		        	s.replace(0, s.length(), edit); 
	        	}
		        else
		        	s.replace(0, s.length(), before); 
	        }  
    		
    	}
    	catch(Exception e)
    	{
    		
    	}
    }  
  
    public void beforeTextChanged(CharSequence s, int start, int count,int after) {  
    	if(count!=0)
    		return;
    	before = s.toString();
    	int i = 0;
    	i++;
    }  
  
    public void onTextChanged(CharSequence s, int start, int before, int count) {  
    	if(count == 2)
    		count = 0;
    	count++;
    }

}
