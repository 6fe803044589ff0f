/*
 * Checks that the package's AsyncTask runs doInBackground off the calling thread with the Bundle
 * given to execute. It also checks that the result reaches onPostExecute on the main looper's
 * thread.
 */
package com.solsatra.android.GAND.GloftROLP.PushNotification;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Looper;

import com.solsatra.android.GAND.GloftROLP.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskTest {
	private Thread background, post;
	private Integer result;

	@Test
	public void backgroundWorkThenResultOnMainThread() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		new AsyncTask() {
			protected Integer doInBackground(Bundle args) {
				background = Thread.currentThread();
				// With the bundle built below, 21 doubled gives the 42 checked later.
				return args.getInt("n") * 2;
			}

			protected void onPostExecute(Integer r) {
				post = Thread.currentThread();
				result = r;
			}
		}.execute(bundle(21));
		// Polls for about five seconds, idling the main looper each time so the posted
		// onPostExecute can run and set result.
		for (int i = 0; i < 500 && result == null; i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(Integer.valueOf(42), result);
		assertNotSame(Thread.currentThread(), background);
		assertSame(Looper.getMainLooper().getThread(), post);
	}

	private static Bundle bundle(int n) {
		Bundle b = new Bundle();
		b.putInt("n", n);
		return b;
	}
}
