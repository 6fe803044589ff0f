package com.solsatra.android.GAND.GloftROLP;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Reads what the native game stand-in received: the lines it appends to the file named by GAME_LOG. */
public class GameLog {
	private static int marked = 0;

	private static List<String> all() {
		try {
			File f = new File(System.getenv("GAME_LOG"));
			return f.exists() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts a new window: since() then lists only the calls made after this. */
	public static void mark() {
		marked = all().size();
	}

	public static List<String> since() {
		List<String> lines = all();
		return new ArrayList<String>(lines.subList(Math.min(marked, lines.size()), lines.size()));
	}
}
