/*
 * Derives pixel sizes for list items, headers and share views as fixed fractions of the width
 * returned by MyUtils.getGuideScreenWidth(), and applies such sizes to views. The static getters
 * read that width on every call, so they follow whatever it returns at the time; integer division
 * truncates, and results of double divisors are cast back to int. setLayoutParams and setTextSize
 * push the computed values onto views, the latter converting pixels to dip through the application
 * context.
 */
package com.galmevo.linkage.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;

public class LinkageViewByScreenUtils {

	/**
	 * Captured once at construction; unlike the static getters it does not follow later changes of
	 * the width.
	 */
	public int sceenWidth;

	public LinkageViewByScreenUtils() {
		sceenWidth = com.ixnezo.utils.MyUtils.getGuideScreenWidth();

	}

	public static int getScreenWidth() {
		return com.ixnezo.utils.MyUtils.getGuideScreenWidth();
	}

	public static int getModulesItemDevImgWidith() {

		return getScreenWidth() / 12;
	}

	public static int getModulesItemThenDevImgLRMarginWidith() {

		return getScreenWidth() / 52;
	}

	public static int getModulesItemDevImgTopBMarginWidith() {

		return getScreenWidth() / 18;
	}

	public static int getModulesItemTitleFont() {

		// Dividing by 22.5 yields a double that the cast truncates; a 720 px width gives 720 /
		// 22.5 = 32.
		return (int) (getScreenWidth() /22.5);
	}

	public static int getModulesItemDespTotopW() {

		return getScreenWidth() / 30;
	}

	public static int getModulesItemDespFont() {

		return  getScreenWidth() / 30;
	}

	public static int getRulesItemDespTotopW() {

		return getScreenWidth() / 60;
	}

	public static int getShareGroupTimeFont() {
		return (int) (getScreenWidth() /22.5);
	}

	public static int getShareGroupDespFont() {
		return  getScreenWidth() / 26;
	}

	public static int getShareGroupTimeDespFont() {
		return getScreenWidth() / 30;
	}
	public static int getModulesStaggHeaderDevWidith() 
    {
    
		return  getScreenWidth() / 2;
    }
	
	public static int getModulesStaggHeaderDevHeight() 
    {
    
		return   (int) (getScreenWidth() /2.4) ;
    }
	
	/**
	 * Header sizes scale from half the screen width, so this is width / 2 / 6; a 720 px width
	 * gives 360 / 6 = 60.
	 */
	public static int getModulesStaggHeaderBigFont() 
    {
    
		return getModulesStaggHeaderDevWidith() / 6;
    }
	
	
	public static int getModulesStaggHeaderImgWidith() 
    {
		
		return   getScreenWidth() / 9;
    }
	
	public static int getModulesStaggHeaderAddFont()
    {
    
		return  getScreenWidth() / 20;
    }
	
	
	public static int getModulesStaggHeaderDespFont() 
    {
    
		return  getModulesStaggHeaderDevWidith() / 12;
    }
	
	public static int getModulesStaggHeaderAddSamllFont() 
    {
    
		return getScreenWidth() / 30;
    }
	
	public static int getModulesStaggHeaderTangleWidth() 
    {
    
		return getModulesStaggHeaderDevWidith() / 24;
    }
	
	public static int getModulesStaggItemThenImgWidith() 
    {
    
		return getScreenWidth() / 12;
    }
	
	
	
	public static int getModulesStaggItemDespFont() 
    {
    
		return getModulesStaggHeaderDevWidith() / 12;
    }
	
	
	
	public static int getModulesStaggItemPadding() 
    {
    
		return  getScreenWidth() / 24;
    }
	
	public static int getModulesStaggItemMargin() 
    {
    
		return getModulesStaggHeaderDevWidith() / 72;
    }
	
	
	public static int getModulesStaggItemIfImgWidith() 
    {
		
		return getScreenWidth() / 9;
    }
	
	
	public static int getModulesStaggItemAddFont() 
    {
    
		return getScreenWidth() / 26;
    }
	
	public static int getModulesStaggItemAddH() 
    {
    
	
		return getScreenWidth() / 11;
    }
	
	public static int getShareGroupQRWidth() 
    {
    
		// Removes the border on both sides from width / 1.8; for 720 px that is 400 - 2 * 36 =
		// 328.
		return (int) (getScreenWidth() /1.8)- (2 * getShareQRImgBorder());
    }
	
	public static int  getShareQRImgBorder()
    {
    
		return  getScreenWidth() / 20;
    }
	
	
	
	public static int getShareGroupImgDespFont()
    {
    
		return getScreenWidth() / 20;
    }


	 /**
     * 设置宽度和高度
     * 
     * @param width
     *            宽
     * @param height
     *            高
     * @param viewlist
     *            需要设置的控件
     */
    public static void setLayoutParams(int width,int height,View... viewlist){
        for  (View view : viewlist) {
            // Each view must already have layout params, since they are read and modified rather
            // than created; both dimensions are overwritten and set back on the view so the change
            // takes effect.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = height;
            lp.width = width;
            view.setLayoutParams(lp);
        }
    }
    
    /**
     * 设置字体大小
     * 
     * @param totalw
     *            字体大小(px)
     * @param viewList
     *            需要设置的控件
     */
    public static void setTextSize(int totalw,TextView...viewList){
        for (TextView tv : viewList) {
            // The pixel value is converted to dip before being passed to setTextSize, which reads
            // its argument in scaled pixels by default.
            tv.setTextSize(MyUtils.px2dip(CLibApplication.getAppContext(), totalw));
        }
    }
    
    /**
     * 获得 宽度和高度中的最小值
     * 
     * @param widith
     *            宽度
     * @param height
     *            高度
     * @return 宽度和高度中的最小值
     */
    
    public static int getSizeByWidthOrHeight(int widith ,int height)
    {
    	int size = 0;
    	// Equal values fall into this branch and return height, which is then the same number.
    	if (widith>=height) 
    	{
    		size = height;
		}
    	else
    	{
    		size = widith;
    	}
    	
    	return size;
    }
	
	
}
