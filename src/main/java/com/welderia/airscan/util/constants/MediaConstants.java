package com.welderia.airscan.util.constants;

/**
 * File extensions of the three kinds of media note, and the keys of the media prefs.
 */
public class MediaConstants {

	public static final String AUDIO_EXTENSION = ".3gp";
	public static final String VIDEO_EXTENSION = ".mp4";
	public static final String IMAGE_EXTENSION = ".jpg";

	/** Shared-prefs int: the CamcorderProfile quality chosen, -1 when none is. */
	public static final String CAMCORDER_RESOLUTION = "camcorder_resolution";
	public static final String HASNT_SEEN_CAMCORDER_RESOLUTION = "hasnt_seen_camcorder_resolution";

	/** Shared-prefs strings: the pending, unsaved audio recording. */
	public static final String MEDIA_AUDIO_FILE_PATH = "audio_file_path";
	public static final String MEDIA_AUDIO_FILE_NAME = "audio_file_name";
}
