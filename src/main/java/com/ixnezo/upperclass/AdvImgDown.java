package com.ixnezo.upperclass;

import java.io.Serializable;

/**
 * One advert page of the advert server's list (GetAdvImg): the image to download and where it
 * is kept, the page opened on a click, and how the page shows.
 */
public class AdvImgDown implements Serializable {
	private static final long serialVersionUID = 1L;

	public int pageindex;
	public int is_add_info;
	public int animation;
	/** page opened when the advert is clicked */
	public String ad_page_url;
	/** file name the image is saved under */
	public String ad_imgpath;
	/** address the image is downloaded from */
	public String ad_linkurl;
}
