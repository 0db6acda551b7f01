/*
 * Declares a static instance slot and an insertion-ordered string-to-string map, with an empty
 * public constructor.
 */
package com.welderia.airscan.util.documentmanager;

import java.util.LinkedHashMap;

public class AirScanFileManager {

    private static AirScanFileManager mInstance = null;

    LinkedHashMap<String, String> mMediaTypeAndPathMap = new LinkedHashMap<>();

    public AirScanFileManager() {

    }
}
