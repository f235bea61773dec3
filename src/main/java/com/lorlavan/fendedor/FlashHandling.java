/*
 * Blinks the torch with a self-reposting runnable. startBlinking opens the camera and runs the
 * first toggle at once. Each run flips the flash mode and posts itself again 500 ms later, so the
 * torch is on half of each second. stopBlinking removes the pending run before it switches the
 * torch off and releases the camera, because setTorch needs an open camera.
 */
package com.lorlavan.fendedor;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

/**
 * Blinks the camera torch until stopBlinking releases the camera.
 */
public class FlashHandling {
    private static final long BLINK_INTERVAL = 500;
    /**
     * Bound to the main looper, so every reposted toggle runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private boolean isTorchOn = false;

    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            setTorch(!isTorchOn);
            handler.postDelayed(this, BLINK_INTERVAL);
        }
    };

    public static boolean isFlashAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public void startBlinking() {
        camera = Camera.open();
        blink.run();
    }

    public void stopBlinking() {
        handler.removeCallbacks(blink);
        if (camera != null) {
            setTorch(false);
            camera.release();
            camera = null;
        }
    }

    private void setTorch(boolean isOn) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(isOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
        isTorchOn = isOn;
    }
}
