package com.welmerex.gaea.client;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): runs the app's launcher activity under Robolectric with the replacement
 * server on 127.0.0.1, enters the server settings and a login as a user would (user and password
 * from -Duser / -Dpassword, default alice), prints each screen and saves a screenshot of the last
 * one to target/screen.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		AppHost.startApp(System.getProperty("user", "alice"), System.getProperty("password", "alice123"));
		AppHost.until(() -> false, 2000);
		screenshot(AppHost.current, new File("target/screen.png"));
	}

	private static void screenshot(Activity a, File file) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file + " of " + a.getClass().getSimpleName());
	}
}
