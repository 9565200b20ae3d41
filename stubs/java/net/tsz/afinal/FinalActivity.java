// Stand-in for afinal's FinalActivity: setContentView binds each @ViewInject field and wires its events.
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		for (Class<?> c = getClass(); c != FinalActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject != null) {
					bind(field, inject);
				}
			}
		}
	}

	private void bind(Field field, ViewInject inject) {
		View view = findViewById(inject.id());
		try {
			field.setAccessible(true);
			field.set(this, view);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		if (!inject.click().equals("")) {
			final Method method = find(inject.click(), View.class);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					call(method, v);
				}
			});
		}
		if (!inject.itemClick().equals("")) {
			final Method method = find(inject.itemClick(), AdapterView.class, View.class, int.class, long.class);
			((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					call(method, parent, v, position, id);
				}
			});
		}
	}

	private Method find(String name, Class<?>... types) {
		for (Class<?> c = getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method method = c.getDeclaredMethod(name, types);
				method.setAccessible(true);
				return method;
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		throw new IllegalStateException("no method " + name + " in " + getClass().getName());
	}

	private void call(Method method, Object... args) {
		try {
			method.invoke(this, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new IllegalStateException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
