package com.galmevo.airplug;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Each test starts the app as a fresh process would: Robolectric keeps the classes of one sandbox
 * (and so their static fields) from test to test, so before each test's application is created
 * this drops the app's singletons (a static field of its own class, as in Config or
 * LinkageManager), empties CLib's user list and the stand-in's state. Named in
 * META-INF/services as a Robolectric plugin.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {

	private static List<String[]> singletons;
	private static final sun.misc.Unsafe UNSAFE;

	static {
		try {
			Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
			f.setAccessible(true);
			UNSAFE = (sun.misc.Unsafe) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onSetupApplicationState() {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		try {
			for (String[] s : singletons()) {
				Class<?> c = Class.forName(s[0], false, loader);
				if (UNSAFE.shouldBeInitialized(c)) continue; // not run yet: nothing to drop
				Field f = c.getDeclaredField(s[1]);
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
			Class<?> clib = Class.forName("com.ixnezo.clib.CLib", false, loader);
			if (!UNSAFE.shouldBeInitialized(clib)) {
				Collection<?> users = (Collection<?>) clib.getField("UserList").get(null);
				if (users != null) users.clear();
			}
			java.lang.reflect.Method reset = Class.forName("com.ixnezo.clib.StandInState", false, loader).getDeclaredMethod("reset");
			reset.setAccessible(true);
			reset.invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Class and field of each `static Foo name;` declared in Foo under src/main/java. */
	private static synchronized List<String[]> singletons() {
		if (singletons != null) return singletons;
		List<String[]> found = new ArrayList<>();
		Pattern p = Pattern.compile("\\bstatic\\s+(?:volatile\\s+)?(\\w+)\\s+(\\w+)\\s*(?:=\\s*null\\s*)?;");
		Path src = Paths.get("src/main/java");
		try (Stream<Path> walk = Files.walk(src)) {
			for (Path f : walk.filter(x -> x.toString().endsWith(".java")).collect(Collectors.toList())) {
				String cls = src.relativize(f).toString().replace(f.getFileSystem().getSeparator(), ".").replaceAll("\\.java$", "");
				Matcher m = p.matcher(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
				while (m.find()) {
					if (cls.endsWith("." + m.group(1))) found.add(new String[] {cls, m.group(2)});
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return singletons = found;
	}
}
