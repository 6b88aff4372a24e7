package com.obtevia.enigma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.obtevia.stubs.ControllerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in its host: the launcher activity that the manifest names, under the
 * application class that it names, as Android does, with the controller stand-in paired. Prints
 * what the screen shows and writes a screenshot to target/screenshots/. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// the controller stand-in (stubs/), paired so the app can connect to it
		ControllerStandIn controller = new ControllerStandIn();
		BluetoothDevice device = controller.pair();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("application: " + activity.getApplication().getClass().getName());
		System.out.println("screen:      " + launcher.getName());
		System.out.println("title:       " + activity.getSupportActionBar().getTitle());
		System.out.println("subtitle:    " + activity.getSupportActionBar().getSubtitle());
		System.out.println("paired:      " + device.getName() + " " + device.getAddress());
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		printMenu(menu, "menu:        ");

		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screenshots/" + launcher.getSimpleName() + ".png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot:  " + file.getPath());
		controller.switchOff();
	}

	private static void printMenu(Menu menu, String indent) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			System.out.println(indent + item.getTitle() + (item.isEnabled() ? "" : " (disabled)"));
			if (item.hasSubMenu()) {
				printMenu(item.getSubMenu(), "               ");
			}
		}
	}
}
