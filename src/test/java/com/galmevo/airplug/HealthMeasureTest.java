package com.galmevo.airplug;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HealthMeasureQuery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.galmevo.airplug.DevPanels.tapWindowText;
import static org.junit.Assert.assertEquals;

/** Health: a member's measurements, from the health page's member list to one kind's values. */
@RunWith(RobolectricTestRunner.class)
public class HealthMeasureTest {
	/** The health page, as the health gateway's main page (opened from the home's device list) opens it from its menu. */
	private static HealthActivity healthPage() {
		DevPanels.home(DevPanels.PHONE, DevPanels.PASSWORD);
		Activity main = DevPanels.openDevice("Home health gateway");
		return (HealthActivity) DevPanels.moreMenu(main, main.getString(R.string.health));
	}

	/** The row of the list at this position, as the list's adapter builds it. */
	private static View row(Activity a, int listId, int position) {
		ListView list = a.findViewById(listId);
		return list.getAdapter().getView(position, null, list);
	}

	/** The member's measurement history, opened by a tap on the member's row. */
	private static HealthMeasurCharActivity history(int member) {
		HealthActivity health = healthPage();
		row(health, R.id.list, member).findViewById(R.id.rel_list_defualt).performClick();
		return (HealthMeasurCharActivity) DevPanels.next();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void weightChartOpensTheMembersWeights() {
		HealthMeasurCharActivity charts = history(0);
		View weight = row(charts, R.id.listview_measure_page, 0);
		assertEquals(charts.getString(R.string.health_weight_data), text(weight, R.id.list_style7_title));
		weight.findViewById(R.id.list_style7_coordinates).performClick();
		Activity data = DevPanels.next();
		ListView list = data.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("  70.2 kg", text(row(data, R.id.list, 0), R.id.txt_list_defualt_desp1));
		assertEquals("  69.8 kg", text(row(data, R.id.list, 1), R.id.txt_list_defualt_desp1));

		// a long press on a value offers to delete it; the list is read again without it
		row(data, R.id.list, 0).findViewById(R.id.rel_list_defualt).performLongClick();
		AppStart.settle();
		tapWindowText(data.getString(R.string.health_del_data));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("  69.8 kg", text(row(data, R.id.list, 0), R.id.txt_list_defualt_desp1));
		HealthMeasureQuery all = new HealthMeasureQuery();
		all.fm_id = 1;
		all.hdt = 1;
		CLib.ClMeasureQuery(charts.getIntent().getIntExtra("handle", 0), all);
		assertEquals(1, CLib.ClMeasureListGet(charts.getIntent().getIntExtra("handle", 0)).length);
	}

	@Test
	public void searchNeedsDatesAndFindsNothingOutsideTheMeasuredDays() {
		HealthMeasurCharActivity charts = history(0);
		charts.findViewById(R.id.date_set_measure_page_search).performClick();
		AppStart.settle();
		assertEquals(charts.getString(R.string.health_emputy_date), ShadowToast.getTextOfLatestToast());

		pickDate(charts, "OnClickDateSetStart", 2020, 0, 1);
		pickDate(charts, "OnClickDateSetEnd", 2020, 0, 31);
		assertEquals("2020-1-31", ((TextView) charts.findViewById(R.id.date_set_measure_page_end)).getText().toString());
		charts.findViewById(R.id.date_set_measure_page_search).performClick();
		AppStart.settle();
		assertEquals(charts.getString(R.string.health_no_data), ShadowToast.getTextOfLatestToast());
		// the charts, kept through the search, open the member's blood sugar (their last row) in mmol/L
		ListView rows = charts.findViewById(R.id.listview_measure_page);
		row(charts, R.id.listview_measure_page, rows.getAdapter().getCount() - 1).findViewById(R.id.list_style7_coordinates).performClick();
		assertEquals("  5.2 mmol/L", text(row(DevPanels.next(), R.id.list, 0), R.id.txt_list_defualt_desp1));
	}

	/** Taps the page's date button (by its description), sets the date on the picker it shows and confirms. */
	private static void pickDate(Activity a, String button, int year, int month, int day) {
		java.util.ArrayList<View> found = new java.util.ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, button, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.get(0).performClick();
		AppStart.settle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.settle();
	}
}
