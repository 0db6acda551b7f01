package com.welderia.airscan.util.constants;

/**
 * The app's folder under its storage, and its sub-folders.
 */
public class CacheConstants {

	public static final String AIRSCAN_FOLDER = "AirScan";
	public static final String AIRSCAN_AUDIO_FOLDER = "audio";
	public static final String AIRSCAN_VIDEO_FOLDER = "video";
	/** Exported PDFs and JPEGs, cleared before each export. */
	public static final String AIRSCAN_CACHE_FOLDER = "cache";
}
