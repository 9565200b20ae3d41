/*
 * Finds the launcher activity through the package manager's launch intent, runs it through setup,
 * and waits for the side menu to fill with rows from the backend. It then prints the visible texts
 * and draws the window to PNG files, once before and once after opening the drawer. Native
 * graphics mode is what lets view.draw produce real pixels.
 */
package com.bradano.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import com.bradano.shunde.R;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: launches the app's launcher screen with the backend replacement running,
 * prints what the home screen and its drawer show and writes target/home.png and target/drawer.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLaunch extends AppTest {

	@Test
	public void launch() throws Exception {
		String app = RuntimeEnvironment.getApplication().getPackageName();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app);
		@SuppressWarnings("unchecked")
		Class<Activity> launcher = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		Activity home = Robolectric.buildActivity(launcher, intent).setup().get();
		awaitRows((ListView) home.findViewById(R.id.menu_listview));
		View screen = home.getWindow().getDecorView();
		System.out.println("Home screen of " + launcher.getSimpleName() + ": " + texts(home.findViewById(R.id.home_grid).getRootView()));
		shot(screen, "target/home.png");
		MainActivity.mDrawerLayout.openDrawer(Gravity.LEFT);
		// The drawer animates, so await keeps stepping it until it reports open, failing after ten
		// seconds.
		await(() -> {
			MainActivity.mDrawerLayout.computeScroll(); // what a drawn frame does: the drawer slides on
			return MainActivity.mDrawerLayout.isDrawerOpen(Gravity.LEFT);
		});
		System.out.println("Drawer: " + texts(home.findViewById(R.id.main_left_drawer_layout)));
		shot(screen, "target/drawer.png");
	}

	private static void shot(View view, String file) throws Exception {
		// The bitmap takes the view's laid-out size, so the view must already be measured; setup()
		// in launch has done that.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file);
	}
}
