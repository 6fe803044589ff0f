/*
 * Unpacks a zip file entry by entry under a target folder, making folders as it meets them and
 * copying file bodies in 1 KB chunks. Entries whose resolved path falls outside the folder are
 * skipped, and any exception silently ends the extraction.
 */
package com.solsatra.android.GAND.GloftROLP.GLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipFile {

	public static void extract(String fPath, String startDir) {
		try {
			byte[] buffer = new byte[1024];

			ZipInputStream zis = new ZipInputStream(new FileInputStream(fPath));

			// The trailing separator stops a sibling such as "/data/out2" from passing the prefix
			// check for "/data/out".
			String basePath = new File(startDir + "/").getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}

			ZipEntry ze = zis.getNextEntry();
			while (ze != null) {
				String fileName = ze.getName();
				
				File dummyFile = new File(fileName);
				if(dummyFile.getParent() == null && dummyFile.isDirectory()) {
					break;
				}

				File outFile = new File(startDir + "/" + fileName);
				// Canonical paths resolve ".." segments, so a name like "../x" resolves outside
				// basePath and is skipped.
				if (!outFile.getCanonicalPath().startsWith(basePath)) {
					zis.closeEntry();
					ze = zis.getNextEntry();
					continue;
				}
				// A folder entry is made as a folder; a file's folders may come later or not at all.
				if (ze.isDirectory()) {
					outFile.mkdirs();
					zis.closeEntry();
					ze = zis.getNextEntry();
					continue;
				}
				outFile.getParentFile().mkdirs();

				FileOutputStream fos = new FileOutputStream(outFile);
				int len;
				// read returns -1 at the end of the current entry, not of the whole archive.
				while ((len = zis.read(buffer, 0, buffer.length)) > -1) {
					fos.write(buffer, 0, len);
				}

				fos.close();
				zis.closeEntry();
				ze = zis.getNextEntry();
			}

			zis.close();
		} catch (Exception e) {
		}
	}

}
