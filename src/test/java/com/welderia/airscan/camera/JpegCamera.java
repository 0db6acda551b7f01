package com.welderia.airscan.camera;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/**
 * The camera of a test run: it has flash modes, and a picture it takes is the JPEG the test gives.
 */
@Implements(Camera.class)
public class JpegCamera extends ShadowCamera {

	/** The JPEG that the next takePicture delivers. */
	public static byte[] picture;

	@Implementation
	protected Camera.Parameters getParameters() {
		Camera.Parameters parameters = super.getParameters();
		((ShadowCamera.ShadowParameters) Shadow.extract(parameters)).setSupportedFlashModes(
				Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON);
		return parameters;
	}

	@Implementation
	protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		jpeg.onPictureTaken(picture, (Camera) null);
	}
}
