package com.galmevo.linkage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.galmevo.airplug.AppStart;
import com.galmevo.airplug.DevPanels;
import com.galmevo.airplug.R;
import com.galmevo.airplug.ScanQrFailActivity;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgConfigItemExport;
import com.galmevo.linkage.datas.LnkgLabelExport;
import com.galmevo.linkage.datas.LnkgRangeExport;
import com.galmevo.linkage.family.ClearableLinedEditText;
import com.galmevo.linkage.family.CreateFamilyActivity;
import com.galmevo.linkage.family.EditSingleMemberActivity;
import com.galmevo.linkage.groupShare.LinkageShareGroupActivity;
import com.galmevo.linkage.label.LabelCreateOrEditActivity;
import com.galmevo.linkage.label.LabelDevListActivity;
import com.galmevo.linkage.label.LabelListActivity;
import com.galmevo.linkage.label.LabelTabListActivity;
import com.galmevo.linkage.menu.MenuItem;
import com.galmevo.linkage.menu.MenuItemChild;
import com.galmevo.linkage.muduleslist.LinkageTabActivity;
import com.galmevo.linkage.muduleslist.RulesListActivity;
import com.galmevo.linkage.modules.SelectDevActivity;
import com.galmevo.linkage.modules.SetModulesExecutiveActivity;
import com.galmevo.linkage.modules.SetModulesTrigerActivity;
import com.galmevo.linkage.modules.ViewHolderGallery;
import com.galmevo.linkage.muduleslist.ModulesListActivity;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageRule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Linkage: from the linkage tab screen after the phone account's linkage login. */
@RunWith(RobolectricTestRunner.class)
public class LinkageJobTest {

	private LinkageManager lm;
	private Activity tab;

	@Before
	public void logIn() {
		List<Activity> screens = AppStart.run("page=middle_pager:4,click=Air plug new guide button", 5, false);
		tab = screens.get(screens.size() - 1);
		assertTrue(tab instanceof LinkageTabActivity);
		lm = LinkageManager.getInstance();
		assertEquals(CLib.RS_OK, lm.userLogin("13800000001", "phone1234"));
		AppStart.settle();
		assertEquals("13800000001", lm.getUserName());
	}

	/** Lets the stand-in's events run through the service's pipeline (its data thread too). */
	private static void idle() {
		for (int i = 0; i < 4; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** The linkage screen's tab of this title chosen, coming from its first tab (the page shows afresh): its page. */
	private Activity tabPage(String title) {
		TabHost tabs = tab.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(0);
		idle();
		tabs.setCurrentTabByTag(title);
		idle();
		return DevPanels.page(tab);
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

	private static void click(Activity a, String text) {
		click(a.getWindow().getDecorView(), text);
	}

	private static LnkgLabelExport label(String name) {
		for (LnkgLabelExport l : LinkageManager.getInstance().getCurCommunityLabelsNoDef()) {
			if (name.equals(l.name)) return l;
		}
		return null;
	}

	/** Linkage: a rule made from a module, a rule run and deleted, a label with a device, the family renamed, the group share code. */
	@Test
	public void linkage() {
		reloginParsesRules();
		createRuleFromModule();
		runAndDeleteRule();
		editRule();
		createLabelWithDevice();
		editLabel();
		labelsOfDevice();
		deleteLabel();
		renameFamily();
		shareGroupShowsCode();
	}

	private static View byId(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		return v;
	}

	private static View byIdIn(View root, int id) {
		if (root.getId() == id && root.isShown()) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View f = byIdIn(((ViewGroup) root).getChildAt(i), id);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** In the device picker: the device of this name chosen (single choice), unless it already is. */
	private static void pickDevice(Activity picker, String name, long sn) {
		List<Long> chosen = SetModulesTrigerActivity.lnkgModuleConfigExport.selectDevcieSn;
		if (chosen == null || !chosen.contains(sn)) {
			View row = DevPanels.find(picker.getWindow().getDecorView(), name);
			View check = null;
			while (check == null) {
				row = (View) row.getParent();
				check = byIdIn(row, R.id.img_is_select);
			}
			check.performClick();
		}
		assertEquals(java.util.Collections.singletonList(sn), SetModulesTrigerActivity.lnkgModuleConfigExport.selectDevcieSn);
		picker.finish();
	}

	/** Logged out and in again: the community's rules are parsed with their modules, none set delete-only. */
	private void reloginParsesRules() {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		PrintStream err = System.err;
		System.setErr(new PrintStream(log, true));
		try {
			lm.userLogout("13800000001");
			AppStart.settle();
			assertEquals(CLib.RS_OK, lm.userLogin("13800000001", "phone1234"));
			AppStart.settle();
		} finally {
			System.setErr(err);
		}
		assertFalse(log.toString(), log.toString().contains("cannot find rule's module"));
	}

	/** Modules list, the module's trigger (a door sensor) and action (a plug), saved as a rule. */
	private void createRuleFromModule() {
		tabPage(tab.getString(R.string.tab_linkage));
		tab.findViewById(R.id.img_custom_title_btn2).performClick(); // the linkage tab's add
		Activity modules = next(tab, ModulesListActivity.class);
		byIdIn(modules.getWindow().getDecorView(), R.id.lin_bar).performClick();
		Activity trigger = next(modules, SetModulesTrigerActivity.class);
		// a slider row whose item has no range shows its title alone
		LnkgConfigItemExport noRange = new LnkgConfigItemExport();
		noRange.title = "Speed";
		noRange.range = new LnkgRangeExport();
		noRange.setValue = new ArrayList<>(Collections.singletonList(1));
		ViewHolderGallery row = new ViewHolderGallery(trigger.getLayoutInflater());
		row.setViewHolder(noRange, trigger, 0, 0, 0);
		assertEquals("Speed", row.txvTitle.getText().toString());
		byIdIn(trigger.getWindow().getDecorView(), R.id.ll_edit_list_container).performClick();
		pickDevice(next(trigger, SelectDevActivity.class), "Balcony door", 100000000004L);
		shadowOf(trigger).receiveResult(new Intent(trigger, SelectDevActivity.class), Activity.RESULT_CANCELED, null);
		click(trigger, trigger.getString(R.string.common_next));
		Activity action = next(trigger, SetModulesExecutiveActivity.class);
		byIdIn(action.getWindow().getDecorView(), R.id.ll_edit_list_container).performClick();
		pickDevice(next(action, SelectDevActivity.class), "AC companion 3", 100000000048L);
		shadowOf(action).receiveResult(new Intent(action, SelectDevActivity.class), Activity.RESULT_CANCELED, null);
		click(action, action.getString(R.string.common_complete));
		CLibLinkageRule[] saved = CLib.ClLkCommunityUpdate(lm.getCurrentCommunityId()).rule_array;
		assertEquals(2, saved.length);
		assertTrue(saved[1].rule, saved[1].rule.contains("\"then_sn\":[100000000048]") && saved[1].rule.contains("\"slave_sn\":[100000000004]"));
		assertEquals(2, lm.getRules().size());
	}

	private void runAndDeleteRule() {
		Activity rules = tabPage(tab.getString(R.string.tab_linkage));
		assertTrue(rules instanceof RulesListActivity);
		assertNotNull(DevPanels.find(rules.getWindow().getDecorView(), "Night"));
		int home = lm.getCurrentCommunityId();
		assertEquals(0, CLib.ClLkCommunityUpdate(home).rule_array[0].last_exec_time);
		byId(rules, R.id.lin_swip_module).performClick();
		idle();
		assertTrue(CLib.ClLkCommunityUpdate(home).rule_array[0].last_exec_time > 0);
		byId(rules, R.id.rl_slide_container2).performClick();
		idle();
		assertEquals(1, CLib.ClLkCommunityUpdate(home).rule_array.length);
		assertEquals(1, lm.getRules().size());
		assertEquals("Follow on/off", lm.getRules().get(0).config.module_name);
	}

	/** The rule left is edited from the list: its name and its action's device changed and saved. */
	private void editRule() {
		Activity rules = tabPage(tab.getString(R.string.tab_linkage));
		assertTrue(rules instanceof RulesListActivity);
		byId(rules, R.id.rl_slide_container1).performClick();
		Activity trigger = next(rules, SetModulesTrigerActivity.class);
		EditText name = (EditText) byIdIn(trigger.getWindow().getDecorView(), R.id.txv_title);
		assertEquals("Follow on/off", name.getText().toString());
		name.setText("Late night");
		click(trigger, trigger.getString(R.string.common_next));
		Activity action = next(trigger, SetModulesExecutiveActivity.class);
		byIdIn(action.getWindow().getDecorView(), R.id.ll_edit_list_container).performClick();
		pickDevice(next(action, SelectDevActivity.class), "Living room AC companion", 100000000047L);
		shadowOf(action).receiveResult(new Intent(action, SelectDevActivity.class), Activity.RESULT_CANCELED, null);
		click(action, action.getString(R.string.common_complete));
		CLibLinkageRule[] saved = CLib.ClLkCommunityUpdate(lm.getCurrentCommunityId()).rule_array;
		assertEquals(1, saved.length);
		assertTrue(saved[0].rule, saved[0].rule.contains("\"then_sn\":[100000000047]") && saved[0].rule.contains("Late night"));
		assertEquals("Late night", lm.getRules().get(0).config.module_name);
		rules = tabPage(tab.getString(R.string.tab_linkage));
		assertNotNull(DevPanels.find(rules.getWindow().getDecorView(), "Late night"));
	}

	private void createLabelWithDevice() {
		tabPage(tab.getString(R.string.label_str));
		tab.findViewById(R.id.img_custom_title_btn2).performClick(); // the label tab's add
		Activity create = next(tab, LabelCreateOrEditActivity.class);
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
		Activity tabList = tabPage(tab.getString(R.string.label_str));
		assertTrue(tabList instanceof LabelTabListActivity);
		ExpandableListAdapter shown = ((ExpandableListView) tabList.findViewById(R.id.SwipeListView_label_list)).getExpandableListAdapter();
		boolean listed = false;
		for (int i = 0; i < shown.getChildrenCount(0); i++) {
			listed |= "Garage".equals(((LnkgLabelExport) shown.getChild(0, i)).name);
		}
		assertTrue(listed);
	}

	/** The label's row in the label tab's list, as its adapter shows it. */
	private static View labelRow(Activity tabList, String name) {
		ExpandableListView list = (ExpandableListView) tabList.findViewById(R.id.SwipeListView_label_list);
		ExpandableListAdapter shown = list.getExpandableListAdapter();
		for (int i = 0; i < shown.getChildrenCount(0); i++) {
			if (name.equals(((LnkgLabelExport) shown.getChild(0, i)).name)) {
				return shown.getChildView(0, i, false, null, list);
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** The label's slide "edit": renamed, and a second device chosen besides its first. */
	private void editLabel() {
		Activity tabList = tabPage(tab.getString(R.string.label_str));
		labelRow(tabList, "Garage").findViewById(R.id.slide_container_1).performClick();
		Activity edit = next(tabList, LabelCreateOrEditActivity.class);
		((ClearableLinedEditText) edit.findViewById(R.id.clearable_create_label_name)).getEditText().setText("Workshop");
		edit.findViewById(R.id.btn_label_next_or_ok).performClick();
		LabelDevListActivity pick = (LabelDevListActivity) next(edit, LabelDevListActivity.class);
		pick.onChildClick(null, null, 0, 1, 0);
		click(pick, pick.getString(R.string.common_complete));
		assertNull(label("Garage"));
		assertEquals(2, label("Workshop").devMembers.size());
	}

	/** A device's own label choice (from its row's "label" action): ticked into "Bedroom" too. */
	private void labelsOfDevice() {
		long sn = label("Workshop").devMembers.get(0);
		Activity home = tabPage(tab.getString(R.string.tab_home_page));
		String name = DevPanels.dev(sn).nickname;
		ExpandableListView devices = home.findViewById(R.id.ExpandableListView_page_equipment_list);
		ExpandableListAdapter rows = devices.getExpandableListAdapter();
		View row = null;
		for (int g = 0; g < rows.getGroupCount() && row == null; g++) {
			for (int c = 0; c < rows.getChildrenCount(g) && row == null; c++) {
				View v = rows.getChildView(g, c, c == rows.getChildrenCount(g) - 1, null, devices);
				if (DevPanels.find(v, name) != null) row = v;
			}
		}
		assertNotNull(name, row);
		DevPanels.tap(DevPanels.find(row, home.getString(R.string.common_edit)));
		DevPanels.tapDialog(home.getString(R.string.label_edit));
		Activity own = DevPanels.next();
		assertTrue(own instanceof LabelListActivity);
		ExpandableListAdapter shown = ((ExpandableListView) own.findViewById(R.id.SwipeListView_label_list)).getExpandableListAdapter();
		int bedroom = 0;
		while (!"Bedroom".equals(((LnkgLabelExport) shown.getChild(0, bedroom)).name)) bedroom++;
		((LabelListActivity) own).onChildClick(null, null, 0, bedroom, 0);
		own.findViewById(R.id.btn_label_sure).performClick();
		idle();
		assertTrue(own.isFinishing());
		assertTrue(label("Bedroom").devMembers.contains(sn));
		assertTrue(label("Workshop").devMembers.contains(sn));
	}

	/** The label's slide "delete". */
	private void deleteLabel() {
		Activity tabList = tabPage(tab.getString(R.string.label_str));
		labelRow(tabList, "Workshop").findViewById(R.id.slide_container_2).performClick();
		idle();
		assertNull(label("Workshop"));
		assertNotNull(label("Bedroom"));
	}

	private void renameFamily() {
		Activity fam = familyScreen(lm.getCurrentCommunityId());
		assertNotNull(DevPanels.find(fam.getWindow().getDecorView(), "My home"));
		EditText name = ((ClearableLinedEditText) fam.findViewById(R.id.clearable_text_edit_family_name)).getEditText();
		name.setText("");
		click(fam, fam.getString(R.string.common_ok));
		assertEquals("My home", lm.findCommmunityById(lm.getCurrentCommunityId()).name);
		assertTrue(!fam.isFinishing());
		name.setText("Beach house");
		click(fam, fam.getString(R.string.common_ok));
		assertEquals("Beach house", lm.findCommmunityById(lm.getCurrentCommunityId()).name);
	}

	private void shareGroupShowsCode() {
		tab.findViewById(R.id.more_menu_header_img_linkage).performClick(); // the own member's name, with a capital B
		Activity edit = next(tab, EditSingleMemberActivity.class);
		((ClearableLinedEditText) edit.findViewById(R.id.clearable_text_edit_list_item_name)).getEditText().setText("Bob");
		click(edit, edit.getString(R.string.common_ok));
		tabPage(tab.getString(R.string.tab_linkage));
		tab.findViewById(R.id.img_custom_title_btn3).performClick(); // the linkage tab's share
		Activity share = next(tab, LinkageShareGroupActivity.class);
		String code = lm.getShareCode(lm.getCurrentCommunityHandle());
		assertNotNull(code);
		assertTrue(code, code.contains("\"1R\":\"1\""));
		assertEquals(View.VISIBLE, share.findViewById(R.id.img_linkshare_qr_code).getVisibility());
		assertEquals("Member Bob shares group Beach house with you", ((TextView) share.findViewById(R.id.tv_linkshare_tip)).getText().toString());
	}

	/** The share code that the other account's home "Holiday flat" (id 2) last gave out. */
	private static final String HOLIDAY_FLAT_CODE = "\"v\":\"1\",\"1R\":\"2\",\"qa6\":\"S2-1\",\"6yEsLH\":\"13800000002\"";

	/**
	 * Taps an entry of the side menu's family list: the family of this id (it becomes the current
	 * family), or with 0 its last entry, which makes a new family.
	 */
	private void sideMenuFamily(int id) {
		ExpandableListView menu = tab.findViewById(R.id.explv_main_page_more_menu_linkage);
		ExpandableListAdapter shown = menu.getExpandableListAdapter();
		for (int g = 0; g < shown.getGroupCount(); g++) {
			if (((MenuItem) shown.getGroup(g)).type == MenuItem.Type.SMART_HOME_LIST) {
				menu.expandGroup(g);
				int c = shown.getChildrenCount(g) - 1;
				if (id != 0) {
					do c--; while (c >= 0 && ((MenuItemChild) shown.getChild(g, c)).id != id);
				}
				assertTrue("no family " + id + " in the side menu", c >= 0);
				menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), c);
				idle();
				return;
			}
		}
		throw new AssertionError("no family list in the side menu");
	}

	/** The family screen as the side menu's "manage family" opens it, after the family was chosen in the side menu. */
	private Activity familyScreen(int id) {
		if (lm.getCurrentCommunityId() != id) {
			sideMenuFamily(id);
		}
		assertEquals(id, lm.getCurrentCommunityId());
		return DevPanels.menu(tab, MenuItem.Type.HOME_MANAGE);
	}

	/** OK in the confirmation dialog last shown. */
	private static void confirm() {
		PopupWindow dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(dialog.getContentView(), RuntimeEnvironment.getApplication().getString(R.string.common_ok));
	}

	private static void click(View root, String text) {
		View v = DevPanels.find(root, text);
		assertNotNull(text, v);
		v.performClick();
		idle();
	}

	/** Family: another account's home joined by scan, a member's name edited, the home left; a family made and deleted; a member removed by the home's creator. */
	@Test
	public void family() {
		DevPanels.scan(tab, HOLIDAY_FLAT_CODE);
		LinkageCommunityExport flat = lm.findCommmunityById(2);
		assertNotNull(flat);
		assertEquals("Holiday flat", flat.name);
		assertEquals(2, flat.members.size());
		editOwnMemberName();
		leaveFamily();
		createAndDeleteFamily();
		creatorRemovesMember();
	}

	private void editOwnMemberName() {
		Activity fam = familyScreen(2);
		ListView list = (ListView) fam.findViewById(R.id.swipe_list_family);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		Activity edit = next(fam, EditSingleMemberActivity.class);
		((ClearableLinedEditText) edit.findViewById(R.id.clearable_text_edit_list_item_name)).getEditText().setText("Cousin");
		click(edit, edit.getString(R.string.common_ok));
		assertTrue(edit.isFinishing());
		assertEquals("Cousin", CLib.ClLkCommunityUpdate(2).share_desc_array[1].desc);
		assertEquals("Cousin", lm.findCommmunityById(2).members.get(1).desc);
	}

	private void leaveFamily() {
		Activity fam = familyScreen(2);
		fam.findViewById(R.id.btn_exit_family).performClick();
		confirm();
		assertTrue(fam.isFinishing());
		assertTrue(shadowOf(fam).getResultIntent().getBooleanExtra("ExitFamilySuccess", false));
		assertNull(lm.findCommmunityById(2));
		assertNull(CLib.ClLkCommunityUpdate(2));
	}

	private void createAndDeleteFamily() {
		sideMenuFamily(0);
		Activity create = DevPanels.next();
		assertTrue(create instanceof CreateFamilyActivity);
		((ClearableLinedEditText) create.findViewById(R.id.clearable_create_family_name)).getEditText().setText("Cabin");
		click(create, create.getString(R.string.common_ok));
		assertTrue(create.isFinishing());
		int cabin = lm.getCurrentCommunityId();
		assertEquals("Cabin", lm.findCommmunityById(cabin).name);
		Activity fam = familyScreen(cabin);
		Button del = (Button) fam.findViewById(R.id.btn_exit_family);
		assertEquals(fam.getString(R.string.linkage_del_cur_family), del.getText().toString());
		del.performClick();
		confirm();
		assertTrue(shadowOf(fam).getResultIntent().getBooleanExtra("DeleteSuccess", false));
		assertNull(lm.findCommmunityById(cabin));
		assertNull(CLib.ClLkCommunityUpdate(cabin));
	}

	private void creatorRemovesMember() {
		DevPanels.scan(tab, HOLIDAY_FLAT_CODE);
		assertNotNull(lm.findCommmunityById(2));
		assertEquals(CLib.RS_OK, lm.userLogin("13800000002", "guest5678"));
		AppStart.settle();
		assertEquals("13800000002", lm.getUserName());
		Activity fam = familyScreen(2);
		ListView list = (ListView) fam.findViewById(R.id.swipe_list_family);
		assertEquals(2, list.getAdapter().getCount());
		list.getAdapter().getView(1, null, list).findViewById(R.id.tv_family_member_list_item_del).performClick();
		confirm();
		assertEquals(1, CLib.ClLkCommunityUpdate(2).share_desc_array.length);
		assertEquals(1, ((ListView) fam.findViewById(R.id.swipe_list_family)).getAdapter().getCount());
		assertTrue(!fam.isFinishing());
	}

	/** Refused: a share code no longer given out, a code the app does not know, deleting the default family, an empty member name. */
	@Test
	public void familyRefusals() {
		int families = lm.getCommunityNum();
		DevPanels.scan(tab, HOLIDAY_FLAT_CODE.replace("S2-1", "S2-0"));
		assertEquals(families, lm.getCommunityNum());
		assertNull(lm.findCommmunityById(2));
		assertTrue(DevPanels.scan(tab, "\"v\":\"1\",\"xx\":\"2\"") instanceof ScanQrFailActivity);

		int def = lm.getFirstCommunityId();
		Activity fam = familyScreen(def);
		fam.findViewById(R.id.btn_exit_family).performClick();
		confirm();
		assertTrue(!fam.isFinishing());
		assertNotNull(lm.findCommmunityById(def));

		tab.findViewById(R.id.more_menu_header_img_linkage).performClick(); // the side menu's head: the own member's name
		Activity edit = next(tab, EditSingleMemberActivity.class);
		String name = CLib.ClLkCommunityUpdate(lm.getCurrentCommunityId()).share_desc_array[0].desc;
		((ClearableLinedEditText) edit.findViewById(R.id.clearable_text_edit_list_item_name)).getEditText().setText("");
		click(edit, edit.getString(R.string.common_ok));
		assertTrue(!edit.isFinishing());
		assertEquals(name, CLib.ClLkCommunityUpdate(lm.getCurrentCommunityId()).share_desc_array[0].desc);
	}
}
