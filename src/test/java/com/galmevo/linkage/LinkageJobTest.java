package com.galmevo.linkage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.family.FamilyMemberListActivity;
import com.galmevo.linkage.groupShare.LinkageShareGroupActivity;
import com.galmevo.linkage.label.LabelCreateOrEditActivity;
import com.galmevo.linkage.label.LabelDevListActivity;
import com.galmevo.linkage.label.LabelTabListActivity;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Linkage (job 13): from the linkage tab screen after the phone account's linkage login. */
@RunWith(RobolectricTestRunner.class)
public class LinkageJobTest {

	private LinkageManager lm;

	@Before
	public void logIn() {
		List<Activity> screens = AppStart.run("page=middle_pager:4,click=Air plug new guide button", 5, false);
		assertTrue(screens.get(screens.size() - 1) instanceof LinkageTabActivity);
		lm = LinkageManager.getInstance();
		assertEquals(0, lm.userLogin("13800000001", "phone1234"));
		AppStart.settle();
		assertEquals("13800000001", lm.getUserName());
	}

	private static void idle() {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	private static Activity open(Class<? extends Activity> cls, Bundle extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras);
		Activity a = Robolectric.buildActivity(cls, i).setup().get();
		AppStart.settle();
		return a;
	}

	/** Opens the activity the given one started last, with its intent. */
	private static Activity next(Activity from, Class<? extends Activity> expected) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull(i);
		assertEquals(expected.getName(), i.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(expected, i).setup().get();
		idle();
		return a;
	}

	private static View withText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = withText(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	private static void click(Activity a, String text) {
		View v = withText(a.getWindow().getDecorView(), text);
		assertNotNull(text, v);
		v.performClick();
		AppStart.settle();
	}

	private static LnkgLabelExport label(String name) {
		for (LnkgLabelExport l : LinkageManager.getInstance().getCurCommunityLabelsNoDef()) {
			if (name.equals(l.name)) return l;
		}
		return null;
	}

	/** The linkage job: a label with a device, the family renamed, the group share code. */
	@Test
	public void linkage() {
		createLabelWithDevice();
		renameFamily();
		shareGroupShowsCode();
	}

	private void createLabelWithDevice() {
		Bundle b = new Bundle();
		b.putInt("type", LabelCreateOrEditActivity.TYPE_CREATE_LABLE_NAME);
		b.putInt("from", LabelCreateOrEditActivity.FROM_LABEL_TAB);
		Activity create = open(LabelCreateOrEditActivity.class, b);
		EditText name = ((ClearableLinedEditText) create.findViewById(R.id.clearable_create_label_name)).getEditText();
		name.setText("Kitchen");
		assertEquals(View.VISIBLE, create.findViewById(R.id.txt_label_name_tips).getVisibility());
		create.findViewById(R.id.btn_label_next_or_ok).performClick();
		assertNull(shadowOf(create).peekNextStartedActivity());
		name.setText("Garage");
		create.findViewById(R.id.btn_label_next_or_ok).performClick();
		LabelDevListActivity pick = (LabelDevListActivity) next(create, LabelDevListActivity.class);
		pick.onChildClick(null, null, 0, 0, 0);
		click(pick, pick.getString(R.string.common_complete));
		LnkgLabelExport garage = label("Garage");
		assertNotNull(garage);
		assertEquals(1, garage.devMembers.size());
		Activity tab = open(LabelTabListActivity.class, new Bundle());
		ExpandableListAdapter shown = ((ExpandableListView) tab.findViewById(R.id.SwipeListView_label_list)).getExpandableListAdapter();
		boolean listed = false;
		for (int i = 0; i < shown.getChildrenCount(0); i++) {
			listed |= "Garage".equals(((LnkgLabelExport) shown.getChild(0, i)).name);
		}
		assertTrue(listed);
	}

	private void renameFamily() {
		Bundle b = new Bundle();
		b.putInt("SelectedCommunityId", lm.getCurrentCommunityId());
		Activity fam = open(FamilyMemberListActivity.class, b);
		assertNotNull(withText(fam.getWindow().getDecorView(), "My home"));
		((ClearableLinedEditText) fam.findViewById(R.id.clearable_text_edit_family_name)).getEditText().setText("Beach house");
		click(fam, fam.getString(R.string.common_ok));
		assertEquals("Beach house", lm.findCommmunityById(lm.getCurrentCommunityId()).name);
	}

	private void shareGroupShowsCode() {
		Activity share = open(LinkageShareGroupActivity.class, new Bundle());
		String code = lm.getShareCode(lm.getCurrentCommunityHandle());
		assertNotNull(code);
		assertTrue(code, code.contains("\"1R\":\"1\""));
		assertEquals(View.VISIBLE, share.findViewById(R.id.img_linkshare_qr_code).getVisibility());
	}
}
