// Stand-in for the distribution wrapper library's utilities (com.buongiorno.wrapper, not served):
// kill and exit end the app's process through android.os.Process; filterPackageInfo changes nothing.
package com.buongiorno.wrapper.util;

import android.content.pm.PackageInfo;
import android.os.Process;

public class Utils {
	public static void kill(int pid) {
		Process.killProcess(pid);
	}

	public static void exit(int code) {
		Process.killProcess(Process.myPid());
	}

	public static void filterPackageInfo(PackageInfo info) {
	}
}
