// Replacement for xUtils 2's ViewUtils (outside library): binds @ViewInject fields by findViewById.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

	/** Binds the activity's @ViewInject fields to the views of its content. */
	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	/**
	 * Binds every @ViewInject field of the handler's class and its own superclasses (private ones too) to the view
	 * with that id under the given view; a field whose id is not found there keeps its value.
	 */
	public static void inject(Object handler, View view) {
		// Only @ViewInject fields are bound; xUtils' inject also wires event annotations such as
		// @OnClick, which are ignored here.
		for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android.")
				&& !c.getName().startsWith("java."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null)
					continue;
				View found = view.findViewById(inject.value());
				if (found == null)
					continue;
				try {
					field.setAccessible(true);
					field.set(handler, found);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
