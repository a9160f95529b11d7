package com.obbenex.library.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.Vector;

/**
 * Package lookups rely on NFContextHolder having an application set.
 */
public class NFInstalledApplicationChecker {
	// /////////////////////////////////////////////////////////////////////////////
	// 설치된 어플리케이션 탐색
	/**
	 * 지정된 패키지가 안드로이드 단말기에 설치가 되어 있는지 여부를 리턴한다.
	 */
	public static boolean isThisApplicationsInstalled(String pkg_name) {
		return getInstalledApplications(new String[] { pkg_name }).length != 0;
	}

	/**
	 * 지정된 패키지들 중 하나가 안드로이드 단말기에 설치가 되어 있는지 여부를 리턴한다.
	 */
	public static boolean isTheseApplicationsInstalled(String[] pkg_names) {
		return getInstalledApplications(pkg_names).length != 0;
	}

	public static String[] getInstalledApplications(String[] pkg_names) {
		Context context = NFContextHolder.getApplicationContext();
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> ai_list = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		Vector<String> result = new Vector<String>();

		for (String pkg_name : pkg_names) {
			for (ApplicationInfo ai : ai_list) {
				String installed_pkg_name = ai.packageName;
				// Exact match: "com.foo" does not match an installed "com.foobar".
				if (installed_pkg_name.equals(pkg_name)) {
					result.add(pkg_name);
				}
			}
		}

		String[] ret = new String[result.size()];
		result.toArray(ret);
		return ret;
	}
}
