/*
 * One handler serves every path: /map.png returns three bytes, /split.html has an img whose src
 * quote closes on the next line, and any other page holds an img whose src is its own path with
 * .html changed to .png. Paths starting with /gone and /lost.png answer 404. The tests expect
 * WebPageSaver to clear the folder, save the page and its image there with src rewritten to the
 * file name, and report failure if either download fails.
 */
package com.solsatra.ingamebrowser;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class WebPageSaverTest {
	private HttpServer server;
	private String base;
	private File dir;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// base is read by the handler at request time, so setting it after the port is known is
		// enough.
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String path = ex.getRequestURI().getPath();
				byte[] body = path.equals("/map.png") ? new byte[] {1, 2, 3}
						: path.equals("/split.html") ? ("<img usemap=\"#m\" src=\"" + base + "/map.png\n\">\n").getBytes()
						: ("<p>title</p>\n<img src=\"" + base + path.replace(".html", ".png") + "\" usemap=\"#m\">\n").getBytes();
				int code = path.startsWith("/gone") || path.equals("/lost.png") ? 404 : 200;
				// A 404 still carries a body, so failure must come from the status code.
				ex.sendResponseHeaders(code, body.length);
				OutputStream o = ex.getResponseBody();
				o.write(body);
				o.close();
			}
		});
		server.start();
		dir = Files.createTempDirectory("wps").toFile();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void savesPageAndItsMapImage() throws Exception {
		// A file left from before is expected to be deleted by fetchPage.
		new File(dir, "old.html").createNewFile();
		WebPageSaver saver = new WebPageSaver(base + "/map.html", dir.getPath(), "page.html");
		saver.fetchPage();
		assertTrue(saver.isSuccess());
		assertFalse(new File(dir, "old.html").exists());
		assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(dir, "map.png").toPath()));
		String page = new String(Files.readAllBytes(new File(dir, "page.html").toPath()));
		// The absolute image URL is expected to become the bare file name map.png.
		assertTrue(page, page.contains("<img src=\"map.png\" usemap=\"#m\">"));

		// The link's closing quote may stand on the next line.
		WebPageSaver split = new WebPageSaver(base + "/split.html", dir.getPath(), "page.html");
		split.fetchPage();
		assertTrue(split.isSuccess());
		page = new String(Files.readAllBytes(new File(dir, "page.html").toPath()));
		// The newline inside the quotes is kept after the rewritten name.
		assertTrue(page, page.startsWith("<img usemap=\"#m\" src=\"map.png\n"));
	}

	@Test
	public void failedPageOrImageIsNoSuccess() {
		WebPageSaver page404 = new WebPageSaver(base + "/gone.html", dir.getPath(), "page.html");
		page404.fetchPage();
		assertFalse(page404.isSuccess());
		// Here the page itself loads but its image answers 404.
		WebPageSaver image404 = new WebPageSaver(base + "/lost.html", dir.getPath(), "page.html");
		image404.fetchPage();
		assertFalse(image404.isSuccess());
	}
}
