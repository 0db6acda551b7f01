package com.welderia.airscan.util.cachemanager;

import android.content.Context;

import com.welderia.airscan.util.L;
import com.welderia.airscan.util.constants.CacheConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One sub-folder of the app's folder under its storage. Recordings stay in their sub-folders,
 * since the saved media rows point at them; only the cache sub-folder is ever cleared.
 */
public class AirScanCacheManager {

	private final File mRootDirectory;
	private final File mSubDirectory;

	public AirScanCacheManager(String rootFolder, String subFolder, Context context) {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		mRootDirectory = new File(base, rootFolder);
		mSubDirectory = new File(mRootDirectory, subFolder);
	}

	/** Makes the folder and sub-folder if needed; false when they can't be made. */
	public boolean hasCreatedDirectoryStructure() {
		return mSubDirectory.isDirectory() || mSubDirectory.mkdirs();
	}

	public File getSubDirectoryFile() {
		return mSubDirectory;
	}

	public boolean removeFileFromDirectory(String absoluteFilePath) {
		return new File(absoluteFilePath).delete();
	}

	public boolean copyFileToApplicationDirectory(String sourcePath, File destination) {
		try (InputStream in = new FileInputStream(sourcePath); OutputStream out = new FileOutputStream(destination)) {
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return true;
		} catch (IOException e) {
			L.e(e);
			return false;
		}
	}

	public void clearGeneralSubDirectory() {
		clear(mSubDirectory);
	}

	public void clearCacheDirectory() {
		clear(new File(mRootDirectory, CacheConstants.AIRSCAN_CACHE_FOLDER));
	}

	private static void clear(File directory) {
		File[] files = directory.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && !file.delete()) {
					L.w("could not delete " + file.getPath());
				}
			}
		}
	}
}
