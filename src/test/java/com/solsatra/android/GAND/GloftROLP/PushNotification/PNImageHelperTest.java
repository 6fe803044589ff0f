/*
 * Tests PNImageHelper's name checks for saved images and ETags. It also tests the time log of
 * cached image names: expiry, the size limit and a save and reload of the log.
 */
package com.solsatra.android.GAND.GloftROLP.PushNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PNImageHelperTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void namesOutsideTheImageFolderAreRefused() {
		Bitmap bmp = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		// Names that leave the image folder, or that name the folder itself, are refused with
		// null.
		assertNull(PNImageHelper.SaveBitmapImageToExternalStorage(ctx, bmp, "../escape"));
		assertNull(PNImageHelper.SaveBitmapImageToExternalStorage(ctx, bmp, "."));
		PNImageHelper.saveAssetEtag(ctx, "../escape", "e1");
		// The ETag for a refused name is not stored, so reading it gives the default instead of
		// e1.
		assertEquals("0000000000", PNImageHelper.getEtagAssetFromFile(ctx, "../escape"));

		assertNotNull(PNImageHelper.SaveBitmapImageToExternalStorage(ctx, bmp, "ok"));
		PNImageHelper.saveAssetEtag(ctx, "ok", "e1");
		assertEquals("e1", PNImageHelper.getEtagAssetFromFile(ctx, "ok"));
	}

	@Test
	public void timeLogKeepsOneEntryPerNameDropsOldOnesAndTrimsTo15() {
		long now = System.currentTimeMillis();
		PNImageHelper.loadMap(ctx);
		PNImageHelper.addAsset(ctx, "a", now - 1);
		PNImageHelper.addAsset(ctx, "b", now - 8L * 24 * 3600 * 1000);
		// a and A count as one name, so after the check only A, added last, remains; b, eight days
		// old, is dropped as expired.
		PNImageHelper.addAsset(ctx, "A", now);
		PNImageHelper.checkAndRemoveExpiredResouce(ctx);
		Map<Long, String> log = PNImageHelper.getmTimeLog();
		assertEquals(1, log.size());
		assertEquals("A", log.get(now));

		// With A, 21 entries go in. After the trim, one more add and a reload, the log holds the
		// 15 newest timestamps: img7 through img20 plus new.
		for (int n = 1; n <= 20; n++) {
			PNImageHelper.addAsset(ctx, "img" + n, now + n);
		}
		PNImageHelper.checkAndRemoveIfReachLimitedResourceAmount(ctx);
		PNImageHelper.addAsset(ctx, "new", now + 100);
		PNImageHelper.saveMap(ctx);
		PNImageHelper.loadMap(ctx);
		log = PNImageHelper.getmTimeLog();
		assertEquals(15, log.size());
		assertFalse(log.containsValue("img6"));
		assertTrue(log.containsValue("img7"));
	}
}
