/*
 * Runs the app under Robolectric as a scripted launch rather than a check. It builds the first
 * intent from JVM properties, opens it on a Phone, waits out the splash and then plays each step
 * through Phone.act, printing after every step what report reads off the screen. With no
 * properties set, it starts the launcher activity and stops after the splash.
 */
package com.cysazo.stly.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.cysazo.stly.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The start (README): the shop server replacement, then the launcher activity (or -Dstart.activity with
 * -Dstart.extras=KEY=value;FLAG:b=true;COUNT:i=2), the splash run to its end, then -Dstart.actions (steps separated by ';', see
 * Phone.act). After each step it prints the screen's texts, the latest toast, the notifications, what each web view
 * shows and the activity on top, and rewrites target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void start() throws Exception {
		System.out.println("[start] shop server replacement at " + Phone.server().url());
		Intent intent;
		String name = System.getProperty("start.activity", "");
		if (name.isEmpty()) {
			// Uses the package's MAIN/LAUNCHER activity as the package manager resolves it; the
			// first match wins, and no match makes get(0) throw.
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage("com.cysazo.stly");
			ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
			intent = main.setClassName("com.cysazo.stly", launcher.activityInfo.name);
		} else {
			// A name starting with '.' is relative to the package, so .Home becomes
			// com.cysazo.stly.Home; any other name is used whole.
			intent = new Intent().setClassName("com.cysazo.stly", name.startsWith(".") ? "com.cysazo.stly" + name : name);
		}
		// Example: FLAG:b=true;COUNT:i=2;KEY=value gives a boolean FLAG, an int COUNT of 2 and a
		// string KEY. Entries without '=' are skipped, and only the first '=' splits, so a value
		// may contain more of them. A bad :i number throws and ends the run.
		for (String extra : System.getProperty("start.extras", "").split(";")) {
			if (!extra.contains("="))
				continue;
			String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
			if (key.endsWith(":b"))
				intent.putExtra(key.substring(0, key.length() - 2), Boolean.parseBoolean(value));
			else if (key.endsWith(":i"))
				intent.putExtra(key.substring(0, key.length() - 2), Integer.parseInt(value));
			else
				intent.putExtra(key, value);
		}
		Phone phone = Phone.open(intent);
		// Waits 4500 ms by default, overridable with -Dstart.splash.
		phone.waitMs(Long.parseLong(System.getProperty("start.splash", "4500")));
		report(phone, "open " + intent.getComponent().getClassName());
		// Steps are trimmed, and blank ones, such as those from an empty property or a trailing
		// ';', are skipped.
		for (String step : System.getProperty("start.actions", "").split(";")) {
			if (step.trim().isEmpty())
				continue;
			phone.act(step.trim());
			report(phone, step.trim());
		}
		phone.close();
	}

	private static void report(Phone phone, String step) {
		// current() can be null when no screen is shown; the line then says (no screen) and no
		// picture is taken.
		Activity shown = phone.current();
		System.out.println("[start] " + step + " -> " + (shown == null ? "(no screen)" : shown.getClass().getName()));
		System.out.println("[start]   texts: " + phone.texts());
		System.out.println("[start]   toast: " + ShadowToast.getTextOfLatestToast());
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Each notification is printed as its title and text from its extras.
		for (Notification n : shadowOf(nm).getAllNotifications())
			System.out.println("[start]   notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
		for (String page : phone.pages())
			System.out.println("[start]   web page: " + page);
		if (shown != null)
			phone.shot("target/start.png");
	}
}
