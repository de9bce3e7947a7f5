/*
 * Fills the handler's annotated fields with the views found by id under the root, then binds its
 * annotated methods as click or item click listeners through reflection, skipping ids with no view
 * and rethrowing reflective failures as RuntimeException.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for xUtils 2's ViewUtils (com.lidroid.xutils.ViewUtils): fills the handler's
 * @ViewInject fields with views found by id and binds its @OnClick / @OnItemClick methods as
 * listeners. Ids with no view under the root are skipped.
 */
public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(final Object handler, View root) {
		try {
			for (Field field : handler.getClass().getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				View view = inject == null ? null : root.findViewById(inject.value());
				if (view != null) {
					field.setAccessible(true);
					field.set(handler, view);
				}
			}
			for (final Method method : handler.getClass().getDeclaredMethods()) {
				method.setAccessible(true);
				OnClick click = method.getAnnotation(OnClick.class);
				for (int id : click == null ? new int[0] : click.value()) {
					View view = root.findViewById(id);
					if (view != null) {
						view.setOnClickListener(v -> call(method, handler, v));
					}
				}
				OnItemClick itemClick = method.getAnnotation(OnItemClick.class);
				for (int id : itemClick == null ? new int[0] : itemClick.value()) {
					View view = root.findViewById(id);
					if (view != null) {
						// AdapterView, or a container (PullToRefreshListView) that passes it on
						AdapterView.OnItemClickListener listener =
								(parent, v, position, rowId) -> call(method, handler, parent, v, position, rowId);
						view.getClass().getMethod("setOnItemClickListener", AdapterView.OnItemClickListener.class)
								.invoke(view, listener);
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static void call(Method method, Object handler, Object... args) {
		try {
			method.invoke(handler, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
