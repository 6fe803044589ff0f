/*
 * Drives MainActivity's billing test panel. Each test seeds the static BillingHelper product list,
 * starts the activity with a QA config file that turns the panel on, clicks panel buttons and
 * checks three things: what the list shows, which screen is started and what reaches the game log.
 * click() is the sync point: it waits for background AsyncTask work and then drains the main
 * looper, so assertions after it see the finished UI. tearDown empties the shared product list so
 * one test's seeds do not leak into the next.
 */
package com.solsatra.android.GAND.GloftROLP;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ListView;

import com.buongiorno.wrapper.billing.BillingActivity_;
import com.buongiorno.wrapper.billing.BillingHelper;
import com.buongiorno.wrapper.billing.SkuDetail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	@After
	public void tearDown() {
		BillingHelper.products.clear();
	}

	private static MainActivity start(boolean billingTest) throws Exception {
		if (billingTest) {
			// The config must exist before the activity is built, since the panel appears only
			// when BILLING_TEST=1 is present; nothing here ever deletes the file again.
			File qa = new File(Environment.getExternalStorageDirectory(), "Android/data/com.solsatra.android.GAND.GloftROLP/files/qaTestingConfigs.txt");
			qa.getParentFile().mkdirs();
			Files.write(qa.toPath(), "LANGUAGE_WITH_VOLUME=0\nBILLING_TEST=1\n".getBytes());
		}
		// setup() runs create, start and resume, so the returned activity already has its views
		// laid out.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	// Waits for the listeners' AsyncTask work (one serial executor), then runs what it posted to the UI.
	private static void click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		// An empty task queued behind the listeners' work: once its get() returns, every earlier
		// task on that executor has finished; after 10 seconds get() throws TimeoutException and
		// the test fails.
		FutureTask<Void> done = new FutureTask<Void>(new Runnable() { public void run() {} }, null);
		AsyncTask.execute(done);
		done.get(10, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void panelOnlyWithBillingTestSetting() throws Exception {
		// start(false) comes first because it writes nothing and would still find a file left by
		// an earlier start(true).
		assertNull(start(false).findViewById(R.id.billing_panel));
		MainActivity main = start(true);
		assertNotNull(main.findViewById(R.id.billing_panel));
		assertNotNull(main.findViewById(R.id.billing_list));
	}

	@Test
	public void skuDetailsSelectAndBuyComesBackUnpaid() throws Exception {
		// One in-app product and one subscription, so the type carried into the purchase can be
		// told apart.
		BillingHelper.products.add(new SkuDetail("Gold", "gold", "inapp"));
		BillingHelper.products.add(new SkuDetail("VIP", "vip", "subs"));
		MainActivity main = start(true);
		click(main, R.id.billing_buy);
		// Buy with no selected product starts no screen.
		assertNull(shadowOf(main).getNextStartedActivity());

		click(main, R.id.billing_sku_details);
		ListView list = (ListView) main.findViewById(R.id.billing_list);
		// The list is filled by the SKU details button: two seeded products give two rows, with
		// VIP at index 1.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("VIP", list.getAdapter().getItem(1).toString());
		// Clicking row 1 makes that product the selection.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("vip", main.selectedSkuDetails.productId);

		click(main, R.id.billing_buy);
		Intent buy = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(BillingActivity_.class.getName(), buy.getComponent().getClassName());
		// The purchase parameters travel in BillingHelper's static fields rather than in the
		// intent.
		assertEquals("vip", BillingHelper.productId);
		assertEquals("subs", BillingHelper.type);
		BillingActivity_ store = Robolectric.buildActivity(BillingActivity_.class, buy).setup().get();
		// The store screen finishes during setup with RESULT_CANCELED.
		assertTrue(store.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(store).getResultCode());

		GameLog.mark();
		shadowOf(main).receiveResult(buy, Activity.RESULT_CANCELED, null);
		// A canceled purchase sends nothing to the game and leaves MainActivity running.
		assertEquals(0, GameLog.since().size());
		assertFalse(main.isFinishing());
	}

	@Test
	public void purchasesAndConsumeShowNone() throws Exception {
		BillingHelper.products.add(new SkuDetail("Gold", "gold", "inapp"));
		MainActivity main = start(true);
		ListView list = (ListView) main.findViewById(R.id.billing_list);
		click(main, R.id.billing_sku_details);
		click(main, R.id.billing_purchases);
		assertEquals(0, list.getAdapter().getCount());

		click(main, R.id.billing_sku_details);
		// The selection is set directly rather than by a row click, so consume runs with the Gold
		// product.
		main.selectedSkuDetails = (SkuDetail) list.getAdapter().getItem(0);
		click(main, R.id.billing_consume);
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void manageSubsOpensStoreAndAuthSignsNobodyIn() throws Exception {
		MainActivity main = start(true);
		click(main, R.id.billing_manage_subs);
		Intent view = shadowOf(main).getNextStartedActivity();
		// Managing subscriptions opens a VIEW intent whose data carries this package's name.
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().contains(main.getPackageName()));

		click(main, R.id.billing_auth);
		// The auth button starts no screen and does not close the activity.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
	}
}
