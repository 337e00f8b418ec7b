package com.galmevo.airplug;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.servers.AdvertServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The splash's advert: fetched from the advert server's stand-in, shown at the next start. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisementTest {

	@Test
	public void nextStartShowsTheAdvertFetchedFromTheServer() {
		AppStart.run("page=middle_pager:4,click=Air plug new guide button", 2, false);
		assertEquals("808", AdvertServer.lastCheck().get("apptype"));

		List<Activity> screens = AppStart.run("", 2, false);
		assertEquals(AdvertisementActivity.class, screens.get(1).getClass());
		ImageView advert = advertView(screens.get(1).getWindow().getDecorView());
		assertNotNull("the advert links its page", advert);
		Bitmap shown = ((BitmapDrawable) advert.getDrawable()).getBitmap();
		assertEquals(AdvertServer.IMAGE_WIDTH, shown.getWidth());
		assertEquals(AdvertServer.IMAGE_HEIGHT, shown.getHeight());
	}

	@Test
	public void noAdvertFromTheServerLeavesTheSplashToTheHome() {
		AdvertServer.setCampaign(false);
		try {
			AppStart.run("page=middle_pager:4,click=Air plug new guide button", 2, false);
			List<Activity> screens = AppStart.run("", 2, false);
			assertEquals(LinkageTabActivity.class, screens.get(1).getClass());
		} finally {
			AdvertServer.setCampaign(true);
		}
	}

	/** The advert's picture view: it carries the advert page's address the server gave. */
	private static ImageView advertView(View v) {
		if (v instanceof ImageView && String.valueOf(v.getTag()).endsWith("/adv/page1.html")) return (ImageView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ImageView found = advertView(((ViewGroup) v).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}
}
