/*
 * Starts MainActivity and checks what each platform event becomes on the game side, read back as
 * text lines through GameLog. start() marks the log before building the activity. game() drains
 * the main looper, returns the lines added since the last mark and marks again, so each call sees
 * only what happened after the previous one. The tests cover plugin order, lifecycle and focus,
 * touch, keys and surface, keep-screen-on, background and restart, and connectivity and battery
 * broadcasts.
 */
package com.solsatra.android.GAND.GloftROLP;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.solsatra.android.GAND.GloftROLP.GLUtils.NetworkStateReceiver;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity a;

	private void start() {
		GameLog.mark();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		a = controller.get();
	}

	/** What the game received since the last call, once the UI thread ran its posts. */
	private static List<String> game() {
		ShadowLooper.idleMainLooper();
		List<String> got = GameLog.since();
		GameLog.mark();
		return got;
	}

	private SurfaceView surface() {
		// The game's SurfaceView is the first child of the content view's first child.
		return (SurfaceView) ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private boolean listening(String action) {
		// True while the application has a registered receiver matching the action.
		return shadowOf(a.getApplication()).hasReceiverForIntent(new Intent(action));
	}

	@Test
	public void launchLoadsPluginsInListOrderAndStartsTheGame() throws Exception {
		start();
		// Reads the private plugin name list and strips package prefixes; the greedy pattern
		// removes everything up to the last dot, so a.b.TrackingPlugin becomes TrackingPlugin.
		String names = field(field(field(a, "lifecycleDelegate"), "plugins"), "pluginNames").toString().replaceAll("[\\w.]*\\.", "");
		assertEquals("[PushNotificationPlugin, LogoViewPlugin, TrackingPlugin, AppDetectionPlugin, PermissionPlugin, ClipboardPlugin, "
				+ "AudioListenerPlugin, AdBlockerPlugin, WifiInfoPlugin, InGamePromotionPlugin, PopupslibPlugin]", names);
		// The surface change is sent by hand through the fake holder, and the game receives the
		// 800 by 480 size.
		shadowOf(surface()).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 800, 480);
		List<String> got = game();
		// Tracking starts before the native init, which comes before the first resume.
		assertTrue(got.toString(), got.indexOf("Tracking.init()") < got.indexOf("NativeInit()")
				&& got.indexOf("NativeInit()") < got.indexOf("NativeOnResume()") && got.contains("NativeSurfaceChanged(null, 800, 480)"));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, a.getWindow().getAttributes().layoutInDisplayCutoutMode);
		assertSame(a.getApplicationContext(), FrameworkApplication.getContext());
	}

	@Test
	public void pauseResumeAndFocusReachGameAndPlugins() {
		start();
		ShadowAudioManager audio = shadowOf((AudioManager) FrameworkApplication.getContext().getSystemService(Context.AUDIO_SERVICE));
		AudioManager.OnAudioFocusChangeListener focus = audio.getLastAudioFocusRequest().listener;
		// Connectivity and battery receivers are registered while the activity runs.
		assertTrue(listening(ConnectivityManager.CONNECTIVITY_ACTION) && listening(Intent.ACTION_BATTERY_LOW));
		game();
		controller.pause();
		assertEquals(Arrays.asList("NativeOnPause()"), game());
		// Pausing abandons audio focus with the same listener that requested it and unregisters
		// the receivers.
		assertSame(focus, audio.getLastAbandonedAudioFocusListener());
		assertFalse(listening(ConnectivityManager.CONNECTIVITY_ACTION) || listening(Intent.ACTION_BATTERY_CHANGED));
		// Music reported as playing is passed to the game on resume.
		audio.setIsMusicActive(true);
		controller.resume();
		List<String> got = game();
		assertTrue(got.toString(), got.containsAll(Arrays.asList("NativeUserMusicIsPlaying(true)", "NativeOnResume()", "Tracking.setFlag(17)", "Tracking.onLaunchGame(2)")));
		// Losing window focus pauses the game and regaining it resumes; the last two lines are the
		// audio focus turning false and then true, the true coming from the gain.
		controller.windowFocusChanged(false);
		controller.windowFocusChanged(true);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		got = game();
		assertEquals("NativeOnPause()", got.get(0));
		assertTrue(got.toString(), got.contains("NativeOnResume()"));
		assertEquals(Arrays.asList("NativeAudioFocusChanged(false)", "NativeAudioFocusChanged(true)"), got.subList(got.size() - 2, got.size()));
	}

	private static MotionEvent touch(int action, float... xy) {
		// Takes x,y pairs, one per pointer, and uses each pair's index as the pointer id.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private boolean key(int action, int code) {
		return a.dispatchKeyEvent(new KeyEvent(action, code));
	}

	@Test
	public void inputSurfaceAndMemoryReachGame() throws Exception {
		start();
		game();
		// Pointer index 1 shifted into the action bits, for the second finger's down and up.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 30, 40));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 11, 21, 31, 41));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 11, 21));
		a.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 12, 22));
		// The game gets one line per pointer with action, x, y and pointer id, where 0 is down, 1
		// move, 2 up and 3 cancel; a two-pointer move gives two lines, and a pointer-up reports
		// only the lifted pointer.
		assertEquals(Arrays.asList("NativeOnTouch(0, 10.0, 20.0, 0)", "NativeOnTouch(0, 30.0, 40.0, 1)",
				"NativeOnTouch(1, 11.0, 21.0, 0)", "NativeOnTouch(1, 31.0, 41.0, 1)", "NativeOnTouch(2, 31.0, 41.0, 1)",
				"NativeOnTouch(2, 11.0, 21.0, 0)", "NativeOnTouch(3, 12.0, 22.0, 0)"), game());

		// Back and menu are consumed and forwarded as key codes 4 and 82.
		assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK) && key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		View decor = a.getWindow().getDecorView();
		decor.setSystemUiVisibility(0);
		// The bar flags are cleared first so that any change made by the volume keys shows.
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);
		// The volume key brought the system bars back; they are hidden again.
		assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == 0);
		// The key-up left the immersive flag cleared; the key-down of a volume key sets it again.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
		assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
		File qa = new File(Environment.getExternalStorageDirectory(), "Android/data/com.solsatra.android.GAND.GloftROLP/files/qaTestingConfigs.txt");
		qa.getParentFile().mkdirs();
		// Turning LANGUAGE_WITH_VOLUME on after launch still takes effect, spaces around =
		// included: the volume-down key-up is no longer consumed and reaches the game as
		// NativeVolumeAction(false).
		Files.write(qa.toPath(), "OTHER=0\nLANGUAGE_WITH_VOLUME = 1\n".getBytes());
		assertFalse(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		// Hover events are not handled and send nothing to the game.
		assertFalse(a.onGenericMotionEvent(touch(MotionEvent.ACTION_HOVER_MOVE, 5, 5)));
		SurfaceHolder holder = surface().getHolder();
		// Destroying the surface reports a 0 by 0 surface to the game.
		for (SurfaceHolder.Callback cb : shadowOf(surface()).getFakeSurfaceHolder().getCallbacks()) cb.surfaceDestroyed(holder);
		// Trim level 15 is passed through unchanged.
		a.onTrimMemory(15);
		assertEquals(Arrays.asList("NativeKeyAction(4, true)", "NativeKeyAction(4, false)", "NativeKeyAction(82, true)",
				"NativeVolumeAction(false)", "NativeSurfaceChanged(null, 0, 0)", "NotifyTrimMemory(15)"), game());
	}

	@Test
	public void keepScreenOnBackgroundAndFinishWithRestart() {
		start();
		a.setKeepScreenOnAsync(true);
		a.moveToBackground();
		a.finishWithRestart(true);
		// The checks follow an idle of the main looper, so anything these calls post to the UI
		// thread has run.
		ShadowLooper.idleMainLooper();
		assertTrue(surface().getKeepScreenOn() && shadowOf(a).isTaskMovedToBack() && a.isFinishing());
		controller.pause();
		// The restart alarm is read after pause; it is a wall-clock RTC alarm that relaunches
		// MainActivity.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, alarm.getType());
		Intent restart = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		// A device refuses a PendingIntent without a mutability flag (target SDK 31 and up).
		assertTrue(shadowOf(alarm.operation).isImmutable() && (restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	private void connect(ConnectivityManager cm, int type) {
		// A negative type means no active network.
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		// Broadcasts a connectivity change and idles so the receiver's work reaches the game.
		a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void connectivityAndBatteryReachGame() {
		start();
		game();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The static switch makes the receiver report the connection type; it is reset in finally
		// so other tests start with it off.
		NetworkStateReceiver.connectionTypeEnabled = true;
		try {
			connect(cm, ConnectivityManager.TYPE_WIFI);
			connect(cm, ConnectivityManager.TYPE_MOBILE);
			connect(cm, -1);
		} finally {
			NetworkStateReceiver.connectionTypeEnabled = false;
		}
		a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
				.putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 60));
		a.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
		// Wi-Fi, mobile and none give 1, 2 and 0. Battery level 30 of scale 60 becomes 50 percent,
		// with charging and USB true and the third flag false.
		assertEquals(Arrays.asList("setConnectionType(1)", "setConnectionType(2)", "setConnectionType(0)",
				"SetBatteryInfo(true, true, false, 50)", "NotifyLowBattery()"), game());
	}
}
