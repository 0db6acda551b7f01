package com.welderia.airscan.util;

/**
 * Static accessors that pair each preference key with its expected type and fallback. All reads
 * and writes go through AppUtil, so these key strings are the only link between the code that
 * writes a value and the code that reads it.
 */
public class PrefUtils {
	
    //whether or not to use the flash on the camera
	public static final String PREF_CURRENT_CAMERA_FLASH = "pref_current_camera_flash", PREF_CAMERA_FLASH_STATUS = "pref_camera_flash_status",
            PREF_CAMERA_FLASH_AUTO = "auto", PREF_CAMERA_FLASH_OFF = "off", PREF_CAMERA_FLASH_ON = "on";
    /**
     * The stored key for the SDK flag is "pref_dropbox_sdk_updated", which differs from the
     * constant's name. Changing the string would leave values saved under the old key unread.
     */
    public static final String PREF_DROPBOX_ACCESS_TOKEN = "pref_dropbox_access_token", PREF_DROPBOX_UPDATED = "pref_dropbox_sdk_updated";
	
	/***********************************************************************************************
	 * @description -- gets the last selected camera flash, the default is PREF_CAMERA_FLASH_OFF
	 ***********************************************************************************************/
	public static String getPrefCurrentCameraFlash() {
		return AppUtil.getSharedPrefString(PREF_CURRENT_CAMERA_FLASH, PREF_CAMERA_FLASH_OFF);
	}
	
	/***********************************************************************************************
	 * @description -- sets the last selected camera flash, one of the PREF_CAMERA_FLASH_* values
	 ***********************************************************************************************/
	public static void setPrefCurrentCameraFlash(String cameraFlashType) {
		// The value is not checked against the PREF_CAMERA_FLASH_* strings; any string is stored
		// as given.
		AppUtil.putSharedPref(PREF_CURRENT_CAMERA_FLASH, cameraFlashType);
	}

	/***********************************************************************************************
	 * @description -- set the pref option so it will compensate for the different flash settings
     * options on some devices.
	 ***********************************************************************************************/
	public static void setPrefDeviceCameraFlashStatus(String cameraFlashStatus) {
		// This is stored under its own key, separate from PREF_CURRENT_CAMERA_FLASH, so writing
		// one never changes the other.
		AppUtil.putSharedPref(PREF_CAMERA_FLASH_STATUS, cameraFlashStatus);
	}
	
	/***********************************************************************************************
	 * @description -- get the PREF_CAMERA_FLASH_STATUS, the default is PREF_CAMERA_FLASH_OFF
	 ***********************************************************************************************/
	public static String getPrefDeviceCameraFlashStatus() {
		return AppUtil.getSharedPrefString(PREF_CAMERA_FLASH_STATUS, PREF_CAMERA_FLASH_OFF);
	}

    /***********************************************************************************************
     * @description -- save the dropbox access token in our shared prefs.
     * @param accessToken -- the dropbox access token
     ***********************************************************************************************/
    public static void setPrefDropboxAccessToken(String accessToken) {
        AppUtil.putSharedPref(PREF_DROPBOX_ACCESS_TOKEN, accessToken);
    }

    /***********************************************************************************************
     * @description -- get the dropbox access token saved in PREF_DROPBOX_ACCESS_TOKEN
     ***********************************************************************************************/
    public static String getPrefDropboxAccessToken() {
        // Unlike the flash getters, no fallback is passed here, so callers must handle the case
        // where no token has been saved.
        return AppUtil.getSharedPrefString(PREF_DROPBOX_ACCESS_TOKEN);
    }

    /**
     * if this pref is true the dropbox sdk setup has been updated.
     */
    public static boolean hasDropboxSDKBeenUpdated() {
        return AppUtil.getSharedPrefBool(PREF_DROPBOX_UPDATED);
    }

    /**
     * stores whether the dropbox sdk setup has been updated.
     * @param status - if the dropbox sdk setup has been updated
     */
    public static void setDropboxSdkBeenUpdated(boolean status) {
        AppUtil.putSharedPref(PREF_DROPBOX_UPDATED, status);
    }
	
}
