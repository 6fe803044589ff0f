/*
 * Follows a runtime permission request from the game to the GamePermission screen and back.
 * request() calls UtilsWrapper.checkAndRequestPermission on a separate thread, which does not
 * return until the screen's result comes back. It then waits for MainActivity to start the screen
 * and builds that screen from the same intent. answer() plays the system's reply, and
 * returnToGame() passes the screen's result to MainActivity and checks that the thread was
 * released. cameraPermissionState sets the level deciding which dialog follows a denial and what
 * result a cancel gives. Static flags are reset around each test because they outlive the
 * activity.
 */
package com.solsatra.android.GAND.GloftROLP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftROLP.PackageUtils.PermissionPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GamePermissionTest {
	private static final String CAMERA = Manifest.permission.CAMERA;
	private MainActivity main;
	private Thread caller;
	private ShadowActivity.IntentForResult started;

	@Before
	public void setUp() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		UtilsWrapper.permissionRequestPending = false;
		UtilsWrapper.cameraPermissionState = 0;
		GamePermission.settingsOpened = false;
	}

	@After
	public void tearDown() throws Exception {
		UtilsWrapper.permissionRequestPending = false;
		// Waits up to 2 seconds for the caller; as a daemon thread it cannot keep the JVM running
		// if it is still waiting.
		if (caller != null) caller.join(2000);
	}

	/** The game's own thread asks for CAMERA at the given level; returns the screen it starts. */
	private GamePermission request(int level) throws Exception {
		UtilsWrapper.cameraPermissionState = level;
		caller = new Thread(new Runnable() {
			public void run() {
				UtilsWrapper.checkAndRequestPermission(CAMERA);
			}
		});
		caller.setDaemon(true);
		caller.start();
		// Polls up to 200 times every 25 ms, about five seconds, until MainActivity has started
		// the screen for a result.
		for (int i = 0; i < 200 && started == null; i++) {
			Thread.sleep(25);
			started = shadowOf(main).getNextStartedActivityForResult();
		}
		// The screen is started with request code 60 and the permissions in its permission extra.
		assertEquals(60, started.requestCode);
		assertArrayEquals(new String[] {CAMERA}, started.intent.getStringArrayExtra("permission"));
		GamePermission gp = Robolectric.buildActivity(GamePermission.class, started.intent).setup().get();
		// Idling shows the screen's first dialog.
		ShadowLooper.idleMainLooper();
		return gp;
	}

	/** The system's answer to the last request the screen made. */
	private void answer(GamePermission gp, boolean grant) {
		ShadowActivity.PermissionsRequest asked = shadowOf(gp).getLastRequestedPermission();
		assertArrayEquals(new String[] {CAMERA}, asked.requestedPermissions);
		// A grant is also applied to the application so later permission checks see it, not only
		// the result array.
		if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
		// The reply carries the request code the screen itself used.
		gp.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
		ShadowLooper.idleMainLooper();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String title() {
		// Titles are set as a custom TextView, so the text is read from that view.
		return ((TextView) shadowOf(dialog()).getCustomTitleView()).getText().toString();
	}

	private static void click(int button) {
		dialog().getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String s(int id) {
		return main.getString(id);
	}

	/** GamePermission's result reaches MainActivity, which hands it to the plugins. */
	private void returnToGame(GamePermission gp) throws Exception {
		assertTrue(gp.isFinishing());
		// Feeds the screen's result code, with the original intent, into MainActivity's result
		// handling.
		shadowOf(main).receiveResult(started.intent, shadowOf(gp).getResultCode(), null);
		ShadowLooper.idleMainLooper();
		// The caller thread must end within 3 seconds and the pending flag must be cleared.
		caller.join(3000);
		assertFalse(caller.isAlive());
		assertFalse(UtilsWrapper.permissionRequestPending);
	}

	@Test
	public void firstRequestInGameLanguageGrantedReleasesCaller() throws Exception {
		// The game language selects the _FR strings.
		UtilsWrapper.setGameLanguage("FR");
		GamePermission gp = request(0);
		assertEquals(s(R.string.GP_REQUEST_TITLE_FR), title());
		// The first-request message ends with two newlines.
		assertEquals(s(R.string.GP_FIRST_EXPLAIN_CAMERA_FR) + "\n\n", shadowOf(dialog()).getMessage().toString());
		assertEquals(s(R.string.GP_OK_FR), dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		answer(gp, true);
		assertEquals(Activity.RESULT_OK, shadowOf(gp).getResultCode());
		returnToGame(gp);
		assertTrue(UtilsWrapper.hasCameraPermission);
	}

	@Test
	public void denialWithRationaleOffersRetryThenCancelByLevel() throws Exception {
		shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
		GamePermission gp = request(2);
		click(AlertDialog.BUTTON_POSITIVE);
		answer(gp, false);
		// At level 2, a denial with rationale shows the denied title and the explain and allow
		// text.
		assertEquals(s(R.string.GP_DENIED_EN), title());
		assertEquals(s(R.string.GP_EXPLAIN_CAMERA_EN) + "\n\n" + s(R.string.GP_DESCRIPTION_ALLOW_EN),
				shadowOf(dialog()).getMessage().toString());
		ShadowActivity.PermissionsRequest first = shadowOf(gp).getLastRequestedPermission();
		// Positive asks again, so a new permission request is recorded.
		click(AlertDialog.BUTTON_POSITIVE);
		assertNotSame(first, shadowOf(gp).getLastRequestedPermission());
		answer(gp, false);
		// A second denial keeps the screen open; the negative button then finishes it with -2 and
		// the game is left without the permission.
		assertFalse(gp.isFinishing());
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(-2, shadowOf(gp).getResultCode());
		returnToGame(gp);
		assertFalse(UtilsWrapper.hasCameraPermission);
	}

	@Test
	public void rationaleCancelAtLevelOneFinishesOk() throws Exception {
		shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
		GamePermission gp = request(1);
		click(AlertDialog.BUTTON_POSITIVE);
		answer(gp, false);
		assertEquals(s(R.string.GP_REQUEST_TITLE_EN), title());
		click(AlertDialog.BUTTON_NEGATIVE);
		// At level 1 the same cancel finishes with RESULT_OK instead.
		assertEquals(Activity.RESULT_OK, shadowOf(gp).getResultCode());
		assertTrue(gp.isFinishing());
	}

	@Test
	public void storedDenialShowsDeniedDialogWithSettings() throws Exception {
		UtilsWrapper.setPreference("game_permission_denied", true, CAMERA);
		GamePermission gp = request(1);
		assertEquals(s(R.string.GP_REQUEST_TITLE_EN), title());
		assertEquals(s(R.string.GP_DENY_CAMERA_EN) + "\n\n" + s(R.string.GP_DESCRIPTION_CONTINUE_EN),
				shadowOf(dialog()).getMessage().toString());
		// Back is refused: a toast appears and both the dialog and the screen stay.
		dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(s(R.string.GP_CANNOT_GO_BACK_EN), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog().isShowing());
		assertFalse(gp.isFinishing());
		click(AlertDialog.BUTTON_POSITIVE);
		// At level 1 positive opens settings and finishes with RESULT_FIRST_USER; at level 2 the
		// same button gives RESULT_CANCELED.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(gp).getResultCode());
		assertTrue(GamePermission.settingsOpened);
		returnToGame(gp);
	}

	@Test
	public void deniedDialogAboveLevelOne() throws Exception {
		UtilsWrapper.setPreference("game_permission_denied", true, CAMERA);
		GamePermission gp = request(2);
		assertEquals(s(R.string.GP_DENIED_EN), title());
		assertEquals(s(R.string.GP_DESCRIPTION_EXIT_EN), shadowOf(dialog()).getMessage().toString());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(gp).getResultCode());
		assertTrue(GamePermission.settingsOpened);
	}

	@Test
	public void deviceLocalePicksRow() {
		// Each locale qualifier is paired with the row index GamePermission is expected to pick
		// for its strings.
		String[][] cases = {{"pt-rBR", "7"}, {"pt-rPT", "8"}, {"fi-rFI", "0"}, {"zh-rTW", "17"}};
		for (String[] c : cases) {
			RuntimeEnvironment.setQualifiers(c[0]);
			// Set on each pass because a screen started with no pending request restarts the game
			// instead, as the next test shows.
			UtilsWrapper.permissionRequestPending = true;
			Intent in = new Intent(main, GamePermission.class).putExtra("permission", new String[] {CAMERA});
			Robolectric.buildActivity(GamePermission.class, in).setup();
			assertEquals(c[0], Integer.parseInt(c[1]), GamePermission.languageIndex);
		}
	}

	@Test
	public void startedWithoutPendingRequestRestartsGame() {
		GamePermission gp = Robolectric.buildActivity(GamePermission.class).setup().get();
		Intent next = shadowOf(gp).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Yes", next.getStringExtra("StartFromOutMem"));
		// The restart clears the old task and starts a new one.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
		assertTrue(gp.isFinishing());
	}

	@Test
	public void nothingToAskReturnsAtOnce() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
		// CAMERA granted, RECORD_AUDIO not in the manifest.
		UtilsWrapper.checkAndRequestPermission(new String[] {CAMERA, Manifest.permission.RECORD_AUDIO});
		// With every permission either granted or undeclared, no screen is started.
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		// A request already open: a second caller returns without starting another screen.
		UtilsWrapper.permissionRequestPending = true;
		UtilsWrapper.checkAndRequestPermission(Manifest.permission.GET_ACCOUNTS);
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void pluginClaimsOnlyItsRequestCode() {
		PermissionPlugin plugin = new PermissionPlugin();
		UtilsWrapper.permissionRequestPending = true;
		// Only the request code used to start GamePermission is claimed; a result for 61 is left
		// alone and the pending flag stays set.
		assertFalse(plugin.onActivityResult(61, Activity.RESULT_OK, null));
		assertTrue(UtilsWrapper.permissionRequestPending);
		assertFalse(PermissionPlugin.isLocationPermissionEnabled());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// Location counts as enabled once coarse location is granted.
		assertTrue(PermissionPlugin.isLocationPermissionEnabled());
	}
}
