/*
 * A SurfaceView shows the live preview of a camera handed to it, sizes the preview and pictures to
 * 4:3, and runs tap-to-focus. When the surface is created, setupCamera chooses sizes and then
 * takes one of two focus paths. The old path sets continuous or auto focus mode directly; the new
 * path applies parameters and starts an autofocus 500 ms later. Taps are mapped through a matrix
 * into the camera's -1000..1000 area space, set as focus and metering areas, then autofocused.
 * Completion writes the shared focus-state fields. An autofocus exception stores a preference that
 * switches later setups to the old path.
 */
package com.welderia.airscan.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.welderia.airscan.util.AppUtil;
import com.welderia.airscan.util.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Preview extends SurfaceView implements SurfaceHolder.Callback {
	
	/**
	 * Flash mode set by callers; starts empty and is applied to the camera only on the old focus
	 * path, and only when a focus mode was chosen.
	 */
	String flashMode = "";
	List<String> supported_flash_modes = null; 
	List<String> supported_focus_modes = null; 
	
	private static final String TAG = "Preview";
	private SurfaceHolder _holder;
	private Camera _camera; 
	public static final float ASPECT_RATIO = 0.75f;
    /**
     * Pictures whose width*height exceed this are passed over unless no size fits.
     */
    private static final int MAX_SIZE = 7990272;
    private boolean has_focus_area = false;
    private int focus_screen_x = 0;
    private int focus_screen_y = 0;
    /**
     * Stays -1 until an autofocus finishes, and is reset to -1 whenever a new autofocus starts.
     */
    private long focus_complete_time = -1;
    /**
     * States of focus_success: WAITING while autoFocus runs, SUCCESS or FAILED once its callback
     * arrives, DONE after a cancel or clearFocusAreas.
     */
    private static final int FOCUS_WAITING = 0;
	private static final int FOCUS_SUCCESS = 1;
	private static final int FOCUS_FAILED = 2;
	private static final int FOCUS_DONE = 3;
	
	private int focus_success = FOCUS_DONE;
	/**
	 * When not empty, autoFocusCompleted applies this flash mode to the camera and resets it to
	 * empty.
	 */
	private String set_flash_after_autofocus = "";
	private boolean successfully_focused = false;
	private long successfully_focused_time = -1;
	
    /**
     * Maps camera area coordinates (-1000..1000 on each axis) to view pixels; its inverse maps
     * taps back.
     */
    private Matrix camera_to_preview_matrix = new Matrix();
    private Matrix preview_to_camera_matrix = new Matrix();
    private Camera.CameraInfo camera_info = new Camera.CameraInfo();
    /**
     * Written only by setCameraDisplayOrientation and used as the matrix rotation, so it stays 0
     * until that method runs.
     */
    private int display_orientation = 0;
    
	private Paint p = new Paint(); 
	private int ui_rotation = 0; 
	private boolean isTheCameraTryingToFocus = false;
	
	private Context mContext;
	private Activity mActivity;
    
	/**
	 * Registering as the holder callback makes surfaceCreated run once the surface exists; the
	 * camera must be open by then, because setupCamera calls getParameters on it without a null
	 * check.
	 */
	public Preview(Context context, Camera camera, Activity activity) {
		super(context); 
		
		mContext = context;
		mActivity = activity;
		
		_camera = camera;
		
		_holder = getHolder(); 
		_holder.addCallback(this); 
	}

	/**
	 * Sizes are set before the preview display is attached and started. If setPreviewDisplay
	 * throws, the orientation and startPreview calls are skipped.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		
		setupCamera();
		try {
			_camera.setPreviewDisplay(_holder);
			_camera.setDisplayOrientation(90);
			_camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		// Lets onDraw be called for this SurfaceView.
		setWillNotDraw(false);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
	}

	/**
	 * Going through setCamera(null) stops and releases the camera and leaves _camera null, which
	 * the null checks in the focus methods rely on.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		if (_camera != null) {
			setCamera(null); 
		}

	}
	
	public void setupCamera() {
	    Camera.Parameters parameters = _camera.getParameters();
	    
	    this.supported_flash_modes = parameters.getSupportedFlashModes();
    	this.supported_focus_modes = parameters.getSupportedFocusModes();
    	
    	Camera.Size previewSize = determineBestPreviewSize(parameters);
		Camera.Size pictureSize = determineBestPictureSize(parameters);
		parameters.setPreviewSize(previewSize.width, previewSize.height);
		parameters.setPictureSize(pictureSize.width, pictureSize.height);
		
		List<String> focus_modes = parameters.getSupportedFocusModes();
		L.w("supported focus modes is:" + focus_modes);
		
		// Once stored as true, by a failing autofocus here or in onTouchEvent, every later setup
		// takes the old focus path.
		boolean should_perform_old_focus = AppUtil.getSharedPrefBool("should_perform_old_focus", false);
		
		if (should_perform_old_focus) {
			L.e("performing old way");
			performCameraFocusModesOldWay(focus_modes, parameters);
		} else {
			L.e("performing the very new way");
			setCameraParameters(parameters);
			// The new path sets no focus mode itself, so the delayed tryAutoFocus starts a focus
			// only if the camera's current mode is auto or macro. The catch handles exceptions
			// that escape tryAutoFocus, which already handles failures of autoFocus itself.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					L.e("running autofocus in handler...");
					try{
						tryAutoFocus(false, true);
					} catch(Exception e) {
						e.printStackTrace();
						L.v("SHOULD PERFORM OLD FOCUS");
						AppUtil.putSharedPref("should_perform_old_focus", true);
					}
				}
			}, 500);
		}
    }

	/**
	 * Continuous-picture focus is preferred over auto; if neither is listed, the focus and flash
	 * modes are left as they are, and the remaining parameters are still applied.
	 */
	private void performCameraFocusModesOldWay(List<String> focus_modes, Camera.Parameters parameters) {
		Boolean has_focus_modes = false;
		
		if( focus_modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ) {
    		L.i("Camera has continuous focus");
    		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
    		has_focus_modes = true;
    	}else if( focus_modes.contains(Camera.Parameters.FOCUS_MODE_AUTO) ) {
    		L.i("Camera has autoFocus focus");
    		parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
    		has_focus_modes = true;
    	} else {
    		L.w("device does not have continuous and autofocus");
    	}
		
    	if( has_focus_modes ) {
			parameters.setFlashMode(getFlashMode());
    	}
    	setCameraParameters(parameters);
	}
	
	// picks the widest 4:3 preview size
	private Camera.Size determineBestPreviewSize(Camera.Parameters parameters) {
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
    	SizeComparator comparitor = new SizeComparator();
    	// After this descending sort, sizes.get(0) is the widest size, which serves as the
    	// fallback.
    	Collections.sort(sizes, comparitor); 

		Camera.Size bestSize = null;
		
		for (Camera.Size currentSize : sizes) {
			// Integer division makes this a loose 4:3 test: 640x480 gives 160 == 160, but so does
			// 643x479, since both halves come out as 160. If no listed size passes, the widest
			// size of any ratio is used, as for pictures.
			boolean isDesiredRatio = (currentSize.width / 4) == (currentSize.height / 3);
			boolean isBetterSize = (bestSize == null || currentSize.width > bestSize.width);
			boolean isInBounds = currentSize.width <= sizes.get(0).width;
			if (isDesiredRatio && isInBounds && isBetterSize) {
				bestSize = currentSize;
			}
		}
		
		if (bestSize == null) {
			bestSize = sizes.get(0);
		}
		return bestSize;
	}

	/**
	 * After the descending sort, the first size that is under the pixel cap and has a height/width
	 * of exactly 0.75 is taken. For example, 640x480 gives 307200 pixels and 480/640 = 0.75, so it
	 * passes, while 1280x720 gives 0.5625 and is skipped. If none passes, the widest size is used.
	 */
	private Camera.Size determineBestPictureSize(Camera.Parameters parameters) {
    	List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
    	SizeComparator comparitor = new SizeComparator();
    	Collections.sort(sizes, comparitor); 
    	
    	Camera.Size bestSize = null;

    	for (Camera.Size currentSize : sizes) {

    		int realSize = currentSize.width * currentSize.height;
    		float ratio = (float) currentSize.height / currentSize.width;
    		if (realSize <= MAX_SIZE && ratio == ASPECT_RATIO) {
    			bestSize = currentSize;
    			break;
    		}

    	}
    	
    	if (bestSize == null) {
    		bestSize = sizes.get(0);
    	}
    	
    	return bestSize;
    }

	/**
	 * Fits the largest 3:4 (width:height) box into the offered space. For example, with 2000x1000
	 * the width is greater than 750, so the width becomes 750. With 1080x1920 it is not, so the
	 * height becomes 1080/0.75 + 0.5 = 1440 after truncation.
	 */
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width > height*ASPECT_RATIO) {
            width = (int)(height*ASPECT_RATIO + 0.5);
        }
        else {
            height = (int)(width/ASPECT_RATIO + 0.5);
        }
        this.setMeasuredDimension(width, height);
    }
    	    
	/**
	 * Stops and releases any current camera before replacing it, so passing null simply releases.
	 * The new camera is not configured here.
	 */
	public void setCamera(Camera camera) {
		L.i("setCamera()");
		if (_camera != null) {
			_camera.stopPreview(); 
			_camera.release(); 
		}
		_camera = camera;
	}
    
	public void setFlashMode(String flash_value) {
		L.i("Preview -- setFlashMode:" + flash_value);
		this.flashMode = flash_value;
	}
	
	public String getFlashMode() {
		L.i("inside setUpViews->creating new preview");
		return this.flashMode;
	}
	
	/**
	 * The steps run in order: mirror x for a front camera, rotate by display_orientation, scale
	 * 2000 units to the view size, then move the origin to the view centre. For example, in a
	 * 1000x2000 view with no rotation, camera point (0,0) lands at (500,1000) and (1000,0) at
	 * (1000,1000). Facing is always read from camera id 0.
	 */
	private void calculateCameraToPreviewMatrix() {
		camera_to_preview_matrix.reset();

		Camera.getCameraInfo(0, camera_info);
		boolean mirror = (camera_info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);

		camera_to_preview_matrix.setScale(mirror ? -1 : 1, 1);

		camera_to_preview_matrix.postRotate(display_orientation);

		camera_to_preview_matrix.postScale(getWidth() / 2000f, getHeight() / 2000f);

		camera_to_preview_matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
	}

	private void calculatePreviewToCameraMatrix() {
		calculateCameraToPreviewMatrix();
		// Rebuilt on each call, so the view's size and orientation at tap time are used.
		camera_to_preview_matrix.invert(preview_to_camera_matrix);
	}
	
	/**
	 * The tap is mapped into camera space, and a 100x100 box is built around it with weight 1000.
	 * One area serves both focus and metering.
	 */
	private ArrayList<Camera.Area> getAreas(float x, float y) {
		float [] coords = new float[] {x, y};
		
		calculatePreviewToCameraMatrix();
		preview_to_camera_matrix.mapPoints(coords);

		float focus_x = coords[0];
		float focus_y = coords[1];

		int focus_size = 50;
		
		L.d("x, y: " + x + ", " + y);
		L.d("focus x, y: " + focus_x + ", " + focus_y);

		Rect rect = new Rect();
		rect.left = (int)focus_x - focus_size;
		rect.right = (int)focus_x + focus_size;
		rect.top = (int)focus_y - focus_size;
		rect.bottom = (int)focus_y + focus_size;

		// Make sure rect is not outside the range -1000 to 1000
		if(rect.left < -1000 ){
			rect.left = -1000;
			rect.right = rect.left + (2 * focus_size);
		}
		else if(rect.right > 1000 ){ 
			rect.right = 1000;
			rect.left = rect.right - (2 * focus_size);
		}
		if(rect.top < -1000 ){
			rect.top = -1000;
			rect.bottom = rect.top + (2 * focus_size); 
		}
		else if(rect.bottom > 1000 ){ 
			rect.bottom = 1000;
			rect.top = rect.bottom - (2 * focus_size);
		}

		ArrayList<Camera.Area> areas = new ArrayList<Camera.Area>();
		areas.add(new Camera.Area(rect, 1000));
		
		return areas;
	}
	
	/**
	 * A RuntimeException from setParameters is only printed, so a rejected set leaves the camera
	 * on its previous parameters with no signal to the caller.
	 */
	private void setCameraParameters(Camera.Parameters parameters) {
		try {
			_camera.setParameters(parameters);
		}
		catch (RuntimeException e) {
			// just in case something has gone wrong
			e.printStackTrace();
		}
	}
    
	/**
	 * cancelAutoFocus runs first and already sets focus_success to DONE. Areas are cleared only
	 * where the camera reports support, and _camera must not be null here.
	 */
	public void clearFocusAreas() {
		
		cancelAutoFocus();
		boolean update_parameters = false;
		Camera.Parameters parameters = _camera.getParameters();
		if (parameters.getMaxNumFocusAreas() > 0) {
			parameters.setFocusAreas(null);
			update_parameters = true;
		}
		if (parameters.getMaxNumMeteringAreas() > 0) {
			parameters.setMeteringAreas(null);
			update_parameters = true;
		}
		if (update_parameters) {
			setCameraParameters(parameters);
		}
		Log.i("clearFocusAreas","focus done?? " + (focus_success == FOCUS_DONE));
		has_focus_area = false;
		focus_success = FOCUS_DONE;
		Log.i("clearFocusAreas","focus done?? " + (focus_success == FOCUS_DONE));
		successfully_focused = false;	
	}

	/**
	 * Only manual requests do anything. With no camera but a tapped area, focus is marked
	 * successful at once. With a camera, autofocus starts only in auto or macro mode; continuous
	 * modes are left alone.
	 */
	private void tryAutoFocus(final boolean startup, final boolean manual) {
		if( manual ) {
			if (_camera == null) {
				if( has_focus_area ) {
					L.e("we have the focus area now!");
					Log.i("tryAutoFocus","focus done?? " + (focus_success == FOCUS_DONE));
					this.focus_success = FOCUS_SUCCESS;
					Log.i("tryAutoFocus","focus done?? " + (focus_success == FOCUS_DONE));
					
					L.e("isTheCameraTryingToFocus false");
					this.isTheCameraTryingToFocus = false;
					
					this.focus_complete_time = System.currentTimeMillis();
				}
			} else {
				L.e(" trying some autofocus stuff");
				String focus_mode = _camera.getParameters().getFocusMode();
				if (focus_mode != null && (focus_mode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focus_mode.equals(Camera.Parameters.FOCUS_MODE_MACRO))) {
					L.e("try to start autofocus");
					Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
						@Override
						public void onAutoFocus(boolean success, Camera camera) {
							L.d("autofocus complete: " + success);
							autoFocusCompleted(manual, success, false);
						}
					};
					Log.i("tryAutoFocus","focus done?? " + (focus_success == FOCUS_DONE));
					
					L.w("set focus_success to 0");
					// State is set to WAITING before autoFocus is called, so a callback that
					// arrives quickly is not overwritten afterwards.
					focus_success = FOCUS_WAITING;
					
					L.e("isTheCameraTryingToFocus true");
					isTheCameraTryingToFocus = true;
					
					Log.i("tryAutoFocus","focus done?? " + (focus_success == FOCUS_DONE));
					
					this.focus_complete_time = -1;
					this.successfully_focused = false;
					try{
						_camera.autoFocus(autoFocusCallback);
						L.d("autofocus started");
					}
					catch(RuntimeException e) {
						//just in case, call the callback anyway
						autoFocusCallback.onAutoFocus(false, _camera);
						L.e("runtime exception from autoFocus");
						e.printStackTrace();
						// Later setups take the old focus path.
						AppUtil.putSharedPref("should_perform_old_focus", true);
					}
				}
			}
		}
	}
	
	/**
	 * Does nothing when there is no camera. Otherwise the state becomes DONE through
	 * autoFocusCompleted even if the camera call failed.
	 */
	private void cancelAutoFocus() {
		L.d("cancelAutoFocus");
				
		if( _camera != null ) {
			try {
				_camera.cancelAutoFocus();
			}
			catch(RuntimeException e) {
				// simplest to catch it and ignore
				L.d("camera.cancelAutoFocus() failed");
				e.printStackTrace();
			}
			this.autoFocusCompleted(false, false, true);
		}
	}
	
	/**
	 * A cancel sets DONE and leaves focus_complete_time untouched. A real completion sets SUCCESS
	 * or FAILED and stamps the time.
	 */
	private void autoFocusCompleted(boolean manual, boolean success, boolean cancelled) {
		L.d("autoFocusCompleted");
		L.d("    manual? " + manual);
		L.d("    success? " + success);
		L.d("    cancelled? " + cancelled);
		if( cancelled ) {
			L.d("cancelled");
			Log.i("autoFocusCompleted","focus done?? " + (focus_success == FOCUS_DONE));
			focus_success = FOCUS_DONE;
			Log.i("autoFocusCompleted","focus done?? " + (focus_success == FOCUS_DONE));
			this.isTheCameraTryingToFocus = false;
		}
		else {
			L.d("in the else");
			Log.i("autoFocusCompleted","focus done?? " + (focus_success == FOCUS_DONE));
			this.focus_success = success ? FOCUS_SUCCESS : FOCUS_FAILED; 
			Log.i("autoFocusCompleted","focus done?? " + (focus_success == FOCUS_DONE));
			Log.i("autoFocusCompleted","focus success?? " + (focus_success == FOCUS_SUCCESS));
			Log.i("autoFocusCompleted","focus failed?? " + (focus_success == FOCUS_FAILED));
			
			this.focus_complete_time = System.currentTimeMillis();
			this.isTheCameraTryingToFocus = false;
		}
		// Set for any manual completion that was not cancelled, whether success was true or false.
		if( manual && !cancelled ) {
			L.d("manual and not cancelled");
			successfully_focused = true;
			this.successfully_focused_time = this.focus_complete_time;
		}
		if (set_flash_after_autofocus.length() > 0 && this._camera != null) {
			L.d("som stuff for flash after autofocus");
			L.d("set flash back to: " + set_flash_after_autofocus);
			Camera.Parameters parameters = this._camera.getParameters();
			parameters.setFlashMode(set_flash_after_autofocus);
			set_flash_after_autofocus = "";
			setCameraParameters(parameters);
		}
		
		// The camera is called directly here, not through cancelAutoFocus(), which would re-enter
		// this method with cancelled set and change the state to DONE.
		if( !cancelled ) {
			L.d("not cancelled");
			if( _camera != null ) {
				try {
					_camera.cancelAutoFocus();
				}
				catch(RuntimeException e) {
					// simplest to catch it and ignore
					L.d("camera.cancelAutoFocus() failed");
					e.printStackTrace();
				}
			}
		}
	}
    
    /**
     * Returning true consumes every event, including ACTION_DOWN, which is needed for the matching
     * ACTION_UP to arrive. All work happens on finger lift.
     */
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		if( event.getAction() == MotionEvent.ACTION_UP ) {
		    // Cancelling first sets the state to DONE before new areas are applied and a new
		    // autofocus starts.
		    cancelAutoFocus();
			if( _camera != null ) {
				Camera.Parameters parameters = _camera.getParameters();
				String focus_mode = parameters.getFocusMode();
				this.has_focus_area = false;
				// has_focus_area is cleared on every tap and set again only when focus areas are
				// supported and the mode is auto, macro or continuous. Otherwise, if metering
				// areas are supported, only metering is set.
				if( parameters.getMaxNumFocusAreas() != 0 && focus_mode != null && (focus_mode.equals(Camera.Parameters.FOCUS_MODE_AUTO) || focus_mode.equals(Camera.Parameters.FOCUS_MODE_MACRO) || focus_mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) || focus_mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO) ) ) {
					L.d("set focus (and metering?) area");
					has_focus_area = true;
					focus_screen_x = (int)event.getX();
					focus_screen_y = (int)event.getY();
					
					ArrayList<Camera.Area> areas = getAreas(event.getX(), event.getY());
					parameters.setFocusAreas(areas);

					// also set for metering
					if( parameters.getMaxNumMeteringAreas() == 0 ) {
						L.d("metering areas not supported");
					}
					else {
						parameters.setMeteringAreas(areas);
					}
					setCameraParameters(parameters);
				}
				else if( parameters.getMaxNumMeteringAreas() != 0 ) {
					L.d("set metering area");
					ArrayList<Camera.Area> areas = getAreas(event.getX(), event.getY());
					parameters.setMeteringAreas(areas);
					setCameraParameters(parameters);
				}
			}
			
			// This uses the same fallback as setupCamera: an exception here makes later setups use
			// the old focus path.
			try {
				tryAutoFocus(false, true);
			} catch (Exception e) {
				e.printStackTrace();
				L.v("SHOULD PERFORM OLD FOCUS");
				AppUtil.putSharedPref("should_perform_old_focus", true);
			}
		}
		else if( event.getAction() == MotionEvent.ACTION_DOWN ) {
			if( event.getPointerCount() == 1 ) {
			}
		}
		return true;
	}
	
	/**
     *  Sets the camera display orientation from the current display rotation
     *  and the "preference_rotate_preview" setting.
     */
	void setCameraDisplayOrientation() {
		L.d("setCameraDisplayOrientation()");
		if( _camera == null ) {
			L.d("camera not opened!");
			return;
		}
		Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		Camera.getCameraInfo(0, info);
		Display display = mActivity.getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0: 
				degrees = 0; 
				break;
			case Surface.ROTATION_90: 
				degrees = 90; 
				break;
			case Surface.ROTATION_180: 
				degrees = 180; 
				break;
			case Surface.ROTATION_270: 
				degrees = 270; 
				break;
		}
		L.d("    degrees = " + degrees);
		String rotate_preview_string = PreferenceManager.getDefaultSharedPreferences(this.getContext()).getString("preference_rotate_preview", "0");
		L.d("    rotate_preview = " + rotate_preview_string);
		// The "180" setting adds a half turn; for example, a display rotation of 270 becomes 90.
		if( rotate_preview_string.equals("180") ) {
			degrees = (degrees + 180) % 360;
		}
		int result;
		// For the front camera, the sum is taken and then negated to undo the mirroring. For
		// example, orientation 270 with 0 degrees gives 270, then 90. For the back camera,
		// orientation 90 with 90 degrees gives 0.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360;  // compensate the mirror
		} else {  // back-facing
			result = (info.orientation - degrees + 360) % 360;
		}
		L.d("    info orientation is " + info.orientation);
		L.d("    setDisplayOrientation to " + result);
		_camera.setDisplayOrientation(result);
		// Stored so that the area matrix rotates by the same angle as the preview.
		display_orientation = result;
	}
	
	void setUIRotation(int ui_rotation) {
		L.e("setUIRotation");
		this.ui_rotation = ui_rotation;
	}

	@Override
	public void onDraw(Canvas canvas) {
	}
    
	// orders sizes by descending width
	private class SizeComparator implements Comparator<Object> {
		
		@Override
		public int compare(Object size1, Object size2) {
			
			Camera.Size p1 = (Camera.Size) size1;
			Camera.Size p2 = (Camera.Size) size2;
			 
			// Returns 1 when the first size is narrower, so wider sizes sort first. Heights are
			// ignored, and sizes of equal width keep their listed order because Collections.sort
			// is stable.
			return p1.width < p2.width ? 1 
					: p1.width > p2.width ? -1 : 0;
		
		}
	}
	
}
