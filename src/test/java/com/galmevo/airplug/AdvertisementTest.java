package com.galmevo.airplug;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.galmevo.linkage.menu.MenuItem;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.ixnezo.utils.FileUtils;
import com.ixnezo.view.BaseBannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.servers.AdvertServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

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
		// an advert whose picture comes as no picture is not shown, and the next check fetches it again
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device: such a file has no size
		AdvertServer.setPictureBroken(true);
		try {
			AppStart.run("", 2, false);
		} finally {
			AdvertServer.setPictureBroken(false);
		}
		assertEquals(LinkageTabActivity.class, AppStart.run("", 2, false).get(1).getClass());
		assertEquals(AdvertisementActivity.class, AppStart.run("", 2, false).get(1).getClass());
	}

	/**
	 * The banner server's pictures: after login the home's banner holds the one of the app's
	 * language; the remote host's scene screen, reached from the home, gets the host's own as its
	 * background, with its text colour; the next start gets the same answer and downloads nothing.
	 */
	@Test
	public void serverBannersShowOnTheHomeAndTheRemoteHostsScenes() throws Exception {
		AdvertServer.setCampaign(false); // no advert between the next start and its home
		try {
			Activity list = DevPanels.homeList(DevPanels.PHONE, DevPanels.PASSWORD);
			BaseBannerView banner = DevPanels.find(list.getWindow().getDecorView(), BaseBannerView.class);
			String[] held = ReflectionHelpers.getField(banner, "bannerImgPath");
			assertEquals(1, held.length);
			assertArrayEquals(AdvertServer.bannerPicture(1), Files.readAllBytes(new File(new FileUtils(list).getAbsPath(held[0])).toPath()));
			assertEquals(0xFF000000 | AdvertServer.bannerColour(1), ((BitmapDrawable) banner.getBackground()).getBitmap().getPixel(0, 0));
			DevPanels.tap(banner); // the one banner opens its page
			Intent page = shadowOf(list.getApplication()).getNextStartedActivity();
			assertNotNull("the banner opens no page", page);
			assertEquals(WebPageActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(true, page.getStringExtra(WebPageActivity.EXTRA_URL).endsWith("/banner/page1.html"));

			Activity home = AppStart.run("", 2, false).get(1);
			assertEquals("english", AdvertServer.lastBannerQuery().get("language"));
			assertEquals(0, AdvertServer.bannerDownloads(1));

			Activity login = DevPanels.menu(home, MenuItem.Type.LINKAGE_SWITCH_USER);
			DevPanels.tap(login.findViewById(R.id.btn_loginphone_save)); // the other way to log in: a device
			Activity deviceLogin = DevPanels.next();
			((EditText) deviceLogin.findViewById(R.id.EditText_device_login_username)).setText(String.valueOf(AdvertServer.IR_HOST_SN));
			((EditText) deviceLogin.findViewById(R.id.EditText_device_login_pwd)).setText("dev12345");
			DevPanels.tap(deviceLogin.findViewById(R.id.Button_device_login_login));
			Activity tabs = DevPanels.next();
			if (tabs instanceof BridgeActivity) tabs = DevPanels.next();
			assertEquals(AppStart.describe(tabs), IRTabActivity.class, tabs.getClass());
			DevPanels.tapText(tabs, DevPanels.string(R.string.tab_scene));
			Activity scenes = DevPanels.page(tabs);
			assertEquals(SceneListActivity.class, scenes.getClass());
			Bitmap background = ((BitmapDrawable) scenes.findViewById(R.id.RelativeLayout_page_list).getBackground()).getBitmap();
			assertEquals(0xFF000000 | AdvertServer.bannerColour(3), background.getPixel(0, 0)); // the host's own banner
			assertEquals(AdvertServer.bannerColour(3), scenes.getSharedPreferences(BaseActivity.PREF_IHOME, 0).getInt("banner_txt_color", 0));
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
