package com.solsatra.android.GAND.GloftROLP;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.solsatra.android.GAND.GloftROLP.PackageUtils.LogoViewPlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's host here: starts MainActivity as a launcher would (create, start, resume), touches the
 * screen, prints what the game stand-in received and writes target/screenshot.png.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class StartApp {
	@Test
	public void start() throws Exception {
		GameLog.mark();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
		// The system reports the laid-out surface's size, as on a device.
		ViewGroup root = a.findViewById(android.R.id.content);
		SurfaceView surface = (SurfaceView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
		Shadows.shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, surface.getWidth(), surface.getHeight());
		// In the game's place, show the bundled logo, as the game would through its native code.
		System.out.println("Host, in the game's place: LogoViewPlugin.ShowLogo(0, 128, 64)");
		LogoViewPlugin.ShowLogo(0, 128, 64);
		ShadowLooper.idleMainLooper();
		long t = SystemClock.uptimeMillis();
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 120f, 80f, 0));
		a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 120f, 80f, 0));
		ShadowLooper.idleMainLooper();

		List<String> got = GameLog.since();
		System.out.println("The game received:");
		for (String line : got) {
			System.out.println("  " + line);
		}

		View screen = a.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File out = new File("target/screenshot.png");
		try (FileOutputStream o = new FileOutputStream(out)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("Screenshot " + screen.getWidth() + "x" + screen.getHeight() + ": " + out.getAbsolutePath());
		assertTrue(got.contains("NativeInit()") && got.contains("NativeOnTouch(0, 120.0, 80.0, 0)"));
	}
}
