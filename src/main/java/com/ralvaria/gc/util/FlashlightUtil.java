/*
 * Turns on the torch of camera "0" through Camera2 in steps spread across callbacks. init checks
 * for a flash and opens the camera asynchronously. onOpened builds a preview request in torch mode
 * that targets a small SurfaceTexture, then creates a session, and onConfigured starts the
 * repeating request that lights the torch. toggleFlashlight switches the shared builder between
 * torch and off and resubmits it, so it needs onConfigured to have run. close releases the
 * session, the device and the surface.
 */
package com.ralvaria.gc.util;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.util.Size;
import android.view.Surface;

import com.ralvaria.gc.UIHandler;

import java.util.ArrayList;
import java.util.List;

public class FlashlightUtil {
	
	private CameraManager mCameraManager;
	private CameraDevice mCameraDevice;
    private Surface mSurface;
    private CameraCaptureSession mSession;
    private CaptureRequest.Builder mBuilder;
    private SurfaceTexture mSurfaceTexture;

	
	public FlashlightUtil() {
	}
	
	public void init(Context context) {
		try {
			mCameraManager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
			// Only camera id "0" is checked and opened.
			CameraCharacteristics c = mCameraManager.getCameraCharacteristics("0");
			// Without a flash, only a toast is shown, so mBuilder and mSession stay null.
			if (c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)) {
			    // The open completes later, and the torch lights only after onOpened and then
			    // onConfigured have run.
			    mCameraManager.openCamera("0", new MyCameraDeviceStateCallback(), UIHandler.getInstance(context));
			} else {
			    UIHandler.showToast(context, "Flash not available");
			}
		}catch(CameraAccessException ex) {
			UIHandler.showToast(context, "Flash not available");
		}
	}
	
	/**
	 * Keeps the first output size and replaces it with any size no larger in both dimensions. For
	 * example, 1920x1080, 640x480 and 320x240 give 320x240, while 640x480 followed by 480x640
	 * keeps 640x480.
	 */
	private Size getSmallestSize(String cameraId) throws CameraAccessException {
        Size[] outputSizes = mCameraManager.getCameraCharacteristics(cameraId).get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(SurfaceTexture.class);
        if (outputSizes == null || outputSizes.length == 0) {
            throw new IllegalStateException(
                    "Camera " + cameraId + "doesn't support any outputSize.");
        }
        Size chosen = outputSizes[0];
        for (Size s : outputSizes) {
            if (chosen.getWidth() >= s.getWidth() && chosen.getHeight() >= s.getHeight()) {
                chosen = s;
            }
        }
        return chosen;
    }
	
	class MyCameraDeviceStateCallback extends CameraDevice.StateCallback {

		@Override
		public void onOpened(CameraDevice camera) {
			mCameraDevice = camera;
			try {
				// A torch request still needs a target surface, so a texture of the smallest
				// supported size serves as one. The preview template is one every camera supports.
				mBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
				// Camera2 honours FLASH_MODE only while AE mode is ON or OFF, which is why AE is
				// set explicitly.
				mBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
				mBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
				List<Surface> surfaceList = new ArrayList();
				mSurfaceTexture = new SurfaceTexture(1);
				Size smallest = getSmallestSize(mCameraDevice.getId());
				mSurfaceTexture.setDefaultBufferSize(smallest.getWidth(), smallest.getHeight());
				mSurface = new Surface(mSurfaceTexture);
				surfaceList.add(mSurface);
				mBuilder.addTarget(mSurface);
				// A null handler delivers session callbacks on the calling thread's looper, here
				// the thread running onOpened.
				camera.createCaptureSession(surfaceList, new MyCameraCaptureSessionStateCallback(), null);
			}catch(CameraAccessException ex) {
				ex.printStackTrace();
			}
		}

		@Override
		public void onDisconnected(CameraDevice camera) {
		}

		@Override
		public void onError(CameraDevice camera, int error) {
		}
		
	}
	
	class MyCameraCaptureSessionStateCallback extends CameraCaptureSession.StateCallback {

		@Override
		public void onConfigured(CameraCaptureSession session) {
			mSession = session;
			try {
				// Submitting the torch request repeatedly keeps the torch lit until the request
				// changes or the session closes.
				mSession.setRepeatingRequest(mBuilder.build(), null, null);
			} catch (CameraAccessException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onConfigureFailed(CameraCaptureSession session) {
		}
		
	}
	
	public void toggleFlashlight() {
		try {
			// The builder starts in TORCH mode, so the first call turns the torch off. mBuilder
			// and mSession must already be set by the callbacks.
			if (mBuilder.get(CaptureRequest.FLASH_MODE) == CaptureRequest.FLASH_MODE_OFF) { 
				mBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
				mSession.setRepeatingRequest(mBuilder.build(), null, null);
			} 
			else { 
				mBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF); 
				mSession.setRepeatingRequest(mBuilder.build(), null, null);
			}
		} catch (CameraAccessException e) {
			e.printStackTrace();
		}
	}
	
	public void close() {
		// Closes whatever was opened, also when the session was never configured. The session is
		// closed before the device, and the target surface last.
		if(mSession != null) {
			mSession.close();
			mSession = null;
		}
		if(mCameraDevice != null) {
			mCameraDevice.close();
			mCameraDevice = null;
		}
		if(mSurface != null) {
			mSurface.release();
			// The texture was created together with the surface in onOpened, so both are released
			// together.
			mSurfaceTexture.release();
			mSurface = null;
			mSurfaceTexture = null;
		}
	}
}
