package com.ixnezo.viewpager.impl;

/**
 * A page of an OverViewPagerLib that changes its look (scale, alpha) while the pager scrolls.
 */
public interface ITransformNormalAddr {

	/**
	 * Called on every scroll step with the page's position, as ViewPager.PageTransformer gets it.
	 */
	void onPageTransform(float position);

	/**
	 * Tells the page the position it has when it rests in the middle of the pager.
	 */
	void setNormalPosition(float position);
}
