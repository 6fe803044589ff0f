/*
 * Checks three GLUtils helpers. ZipFile.extract unpacks an archive built on the fly, ResLoader
 * reads raw resources and missing assets, and TopLayer keeps a presented view as the container's
 * last, front-most child until it is dismissed.
 */
package com.solsatra.android.GAND.GloftROLP.GLUtils;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.solsatra.android.GAND.GloftROLP.MainActivity;
import com.solsatra.android.GAND.GloftROLP.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
	@Test
	public void zipExtractWritesEntriesAndFoldersAndSkipsEscapes() throws Exception {
		// Each entry's content is its own name, so a file's text shows which entry produced it.
		File tmp = Files.createTempDirectory("zip").toFile();
		File zip = new File(tmp, "a.zip");
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip));
		// The entry that climbs out with .. sits between normal ones, so the later entries,
		// two.txt included, show extraction carries on past it; deep/ has no folder entry of its
		// own and must still be created.
		for (String name : new String[] {"one.txt", "../evil.txt", "sub/", "sub/three.txt", "deep/four.txt", "two.txt"}) {
			zos.putNextEntry(new ZipEntry(name));
			if (!name.endsWith("/"))
				zos.write(name.getBytes());
			zos.closeEntry();
		}
		zos.close();
		File out = new File(tmp, "out");
		out.mkdirs();
		ZipFile.extract(zip.getPath(), out.getPath());
		assertEquals("one.txt", new String(Files.readAllBytes(new File(out, "one.txt").toPath())));
		assertEquals("sub/three.txt", new String(Files.readAllBytes(new File(out, "sub/three.txt").toPath())));
		assertEquals("deep/four.txt", new String(Files.readAllBytes(new File(out, "deep/four.txt").toPath())));
		assertEquals("two.txt", new String(Files.readAllBytes(new File(out, "two.txt").toPath())));
		// The climbing entry would land in tmp, the parent of out, and must not exist there.
		assertFalse(new File(tmp, "evil.txt").exists());
	}

	@Test
	public void resLoaderReadsRawAndMissesAssets() throws Exception {
		// ResLoader is called only after MainActivity has been set up.
		Robolectric.buildActivity(MainActivity.class).setup();
		// The raw resource must match the file under src/main/res/raw byte for byte; that path is
		// relative to the test run's working directory.
		assertArrayEquals(Files.readAllBytes(new File("src/main/res/raw/serialkey").toPath()), ResLoader.getBytes(R.raw.serialkey));
		// A missing asset gives null whether or not its name starts with ./, and a length of 0.
		assertNull(ResLoader.getBytes("./missing.bin"));
		assertNull(ResLoader.getBytes("missing.bin"));
		assertEquals(0, ResLoader.getLength(".//missing.bin"));
	}

	@Test
	public void presentedViewStaysInFrontUntilDismissed() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(a);
		a.setContentView(root);
		// TopLayer works on the container set here, and the view is already a child before Present
		// is called.
		TopLayer.SetContainer(root);
		View top = new View(a);
		root.addView(top);
		TopLayer.Present(top);
		root.addView(new View(a));
		// The looper is idled before asserting, so any work TopLayer posts has run and the view
		// added after top sits behind it.
		ShadowLooper.idleMainLooper();
		assertSame(top, root.getChildAt(root.getChildCount() - 1));

		// Once dismissed, top is no longer raised, and a newer view stays in front.
		TopLayer.Dismiss(top);
		View later = new View(a);
		root.addView(later);
		ShadowLooper.idleMainLooper();
		assertSame(later, root.getChildAt(root.getChildCount() - 1));
	}
}
