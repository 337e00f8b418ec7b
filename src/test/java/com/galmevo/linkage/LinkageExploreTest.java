package com.galmevo.linkage;

import android.app.Activity;
import android.content.Intent;

import com.galmevo.airplug.AppStart;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgRuleExport;
import com.galmevo.linkage.datas.LnkgModuleExport;
import com.galmevo.linkage.muduleslist.ModulesListActivity;
import com.galmevo.linkage.muduleslist.RulesListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinkageExploreTest {
	static Object f(Object o, String n) throws Exception {
		java.lang.reflect.Field fl = o.getClass().getDeclaredField(n);
		fl.setAccessible(true);
		return fl.get(o);
	}

	@Test
	public void explore() {
		AppStart.run("page=middle_pager:4,click=Air plug new guide button", 5, false);
		LinkageManager m = LinkageManager.getInstance();
		m.userLogin("13800000001", "phone1234");
		AppStart.settle();
		AppStart.settle();
		System.out.println("XX manifest " + m.getManifest() + " rules " + m.getRules() + " modules " + m.getModuels());
		try {
			Object li = f(m, "linkageInfo");
			Object comms = f(li, "communities");
			Object c0 = ((java.util.List) comms).get(0);
			System.out.println("XX inner rules " + f(c0, "rules") + " modules " + f(c0, "modules") + " urls " + java.util.Arrays.toString((String[]) f(c0, "url_array")) + " reload " + f(m, "reloadInfo") + " down " + f(m, "downTaskCount") + " q " + f(m, "clibEventQueue") + " mt " + f(c0, "lastModuleTime"));
		} catch (Exception e) { e.printStackTrace(System.out); }
		if (m.getRules() != null) for (LnkgRuleExport r : m.getRules()) System.out.println("XX rule " + r.ruleId + " " + r.config.module_name + " " + r.config.getAbility() + " en " + r.enable);
		if (m.getModuels() != null) for (LnkgModuleExport r : m.getModuels()) System.out.println("XX mod " + r.module_id + " " + r.module_name + " " + r.getAbility());
		for (Class<? extends Activity> c : new Class[] { RulesListActivity.class, ModulesListActivity.class }) {
			try {
				Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
				i.putExtra("handle", 0);
				i.putExtra("hasHeader", true);
				Activity a = Robolectric.buildActivity(c, i).setup().get();
				AppStart.settle();
				System.out.println("XX " + AppStart.describe(a));
			} catch (Throwable t) {
				System.out.println("XX fail " + c);
				t.printStackTrace(System.out);
			}
		}
	}
}
