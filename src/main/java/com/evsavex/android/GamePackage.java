package com.evsavex.android;

import android.content.Context;
import android.os.Environment;

/**
 * One data package for GameInstaller. Its file lies in the install folder, except for url "APK",
 * whose file is the app's own package; a zip or the APK is unpacked there.
 */
public class GamePackage {

	private String name;
	private String url;
	private int size;
	private String file;
	private String fullPath;
	private String md5;

	/**
	 * @param md5  null or empty when the file is not checked
	 */
	public GamePackage(Context context, String name, String url, int size, String file, String md5) {

		this.name = name;
		this.url = url;
		this.size = size;
		this.md5 = md5;

		if (url.equals("APK") == true) {

			this.file = context.getPackageCodePath();
			fullPath = this.file;
		} else {

			this.file = file;
			fullPath = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/files/" + file;
		}
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public int getSize() {
		return size;
	}

	public String getFile() {
		return file;
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setFullPath(String fullPath) {
		this.fullPath = fullPath;
	}

	public String getMD5() {
		return md5;
	}

	public String getMarker1() {
		return name + ".marker1";
	}

	public String getMarker2() {
		return name + ".marker2";
	}

	public boolean getUnpack() {
		return url.equals("APK") || file.endsWith(".zip");
	}
}
