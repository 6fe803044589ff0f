/*
 * Checks under Robolectric which permission PermissionActivity asks for, taken from its
 * permissionType extra, and the result it finishes with. A fresh activity is built through setup
 * for each case, the request is answered or abandoned, and the result code and finishing flag are
 * read from the shadow. A grant gives 1. A denial, an empty answer, a missing extra, the back key
 * or a return without an answer each give 2.
 */
package com.solsatra.android.GAND.GloftROLP.PackageUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PermissionActivityTest {
	private static final String CAMERA = Manifest.permission.CAMERA;

	/**
	 * Puts CAMERA in the permissionType extra and runs the activity through setup, so the
	 * permission request is already recorded on the shadow when this returns.
	 */
	private static ActivityController<PermissionActivity> start() {
		Intent in = new Intent().putExtra("permissionType", CAMERA);
		return Robolectric.buildActivity(PermissionActivity.class, in).setup();
	}

	@Test
	public void askedPermissionGivesOneWhenGrantedTwoWhenDenied() {
		int[][] answers = {{PackageManager.PERMISSION_GRANTED, 1}, {PackageManager.PERMISSION_DENIED, 2}};
		for (int[] a : answers) {
			// A new activity is needed each round because the previous one has finished after its
			// answer.
			PermissionActivity act = start().get();
			ShadowActivity.PermissionsRequest asked = shadowOf(act).getLastRequestedPermission();
			assertArrayEquals(new String[] {CAMERA}, asked.requestedPermissions);
			assertFalse(act.isFinishing());
			// Replies on the test thread with the request's own code and names and a single grant
			// value.
			act.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {a[0]});
			assertEquals(a[1], shadowOf(act).getResultCode());
			assertTrue(act.isFinishing());
		}
	}

	@Test
	public void noExtrasBackInterruptOrReturnWithoutAnswerGiveTwo() {
		PermissionActivity bare = Robolectric.buildActivity(PermissionActivity.class).setup().get();
		assertEquals(2, shadowOf(bare).getResultCode());
		assertTrue(bare.isFinishing());

		PermissionActivity back = start().get();
		back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(2, shadowOf(back).getResultCode());
		assertTrue(back.isFinishing());

		// An interrupted request answers with no grants.
		PermissionActivity cut = start().get();
		cut.onRequestPermissionsResult(701, new String[0], new int[0]);
		assertEquals(2, shadowOf(cut).getResultCode());
		assertTrue(cut.isFinishing());

		ActivityController<PermissionActivity> left = start();
		// A pause and resume with no permission answer in between counts as a refusal.
		left.pause().resume();
		assertEquals(2, shadowOf(left.get()).getResultCode());
		assertTrue(left.get().isFinishing());
	}
}
