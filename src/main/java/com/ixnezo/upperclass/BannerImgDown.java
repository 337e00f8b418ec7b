package com.ixnezo.upperclass;

import java.io.Serializable;

/**
 * One banner image of the banner server's list: the image to download and where it is kept,
 * its text colour, the page opened on a click, and its sharing details.
 */
public class BannerImgDown implements Serializable {
	private static final long serialVersionUID = 1L;

	/** address the image is downloaded from */
	public String down_url;
	/** file name the image is saved under */
	public String str_img_name;
	public String str_txt_color;
	/** page opened when the banner is clicked */
	public String str_url;
	public int sn;
	public int share;
	public int callback;
	public String title;
	public String content;
	public String share_pic;
}
