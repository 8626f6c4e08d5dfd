package com.Dorveria.hololight;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import org.holoeverywhere.app.Activity;
import org.holoeverywhere.widget.Toast;

public class MainActivity extends Activity implements View.OnClickListener {    
    public static Camera cam = null;
    // background to change
    ImageView background;
    // off drawable for the background (used to make it change quicker)
    Drawable off;
    // on drawable for the background (used to make it change quicker)
    Drawable on;
    // whether the background is on or not
    boolean light = true;
    // whether the light needs to change
    volatile boolean change;
    /**
     * The thread that handles the lights in the background
     */
    Thread threadLight;

    // on exit
    @Override
    protected void onDestroy() {
        Log.d("light", "dark");
        // clean up
        threadLight.interrupt();
        // The interrupt only ends the polling loop. The camera is then released and the static
        // handle cleared.
        cam.release();
        cam = null;
        super.onDestroy();
    }

    // on exit
    @Override
    protected void onStop() {
        // if the light is off
        if (!light)
            // finish the application
            finish();
        // Leaving while the light is on keeps the activity and the torch alive. With the light
        // off, the activity finishes and onDestroy frees the camera.
        super.onStop();
    }

    @Override
    /**
     * On creation of the application
     */
    protected void onCreate(Bundle savedInstanceState) {
        // light starts true, so the change() call below leaves it false and shows the off image.
        // The light thread is started only by the first click, which flips light back to true and
        // turns the torch on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // do some inflating
        background = (ImageView) findViewById(R.id.holder);
        background.setOnClickListener(this);
        Resources res = getResources();
        on = res.getDrawable(R.drawable.on);
        off = res.getDrawable(R.drawable.off);
        // initial change
        change();
        // get the camera
        cam = Camera.open();
        // create the light thread
        threadLight = new Thread() {
            // Polls the volatile flag without pausing. The loop ends only when onDestroy
            // interrupts the thread, so the thread is started at most once.
            public void run() {
                // run until destroyed
                while (!isInterrupted()) {
                    // if it is time to update
                    if (change)
                        shine();
                }
            }
        };
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    /**
     * On a click, change the background and stuff
     */
    public void onClick(View v) {
        // Flips the state and raises the flag before the thread is started, so the thread's first
        // pass already sees a pending change.
        change();
        // start up the light thread if it's not already started
        if (threadLight.isAlive() == false)
            threadLight.start();
    }

    /**
     * Switches the flash to match the current light state
     */
    @SuppressWarnings("deprecation")
	private void shine() {

        // Runs on the light thread. Without a flash no camera call is made, but the flag is still
        // cleared.
        if (light) {
            // turn on the flash
            try {
                // only if the device has a flash
                if (getPackageManager().hasSystemFeature(
                        PackageManager.FEATURE_CAMERA_FLASH)) {
                    Parameters p = cam.getParameters();
                    p.setFlashMode(Parameters.FLASH_MODE_TORCH);
                    cam.setParameters(p);
                    // Torch mode is set before the preview starts. The off path clears the mode
                    // and then stops the preview.
                    cam.startPreview();
                    Log.d("Light", "light");
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Toasts must be shown from the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                Toast.makeText(
               			getBaseContext(), 
               				"An unexpected error occured, please try again",
               				Toast.LENGTH_SHORT)
               				.show();
                    }
                });
        		}
            } else {
                // Turn off the flash
                try {
                    if (getPackageManager().hasSystemFeature(
                            PackageManager.FEATURE_CAMERA_FLASH)) {
                        Parameters p = cam.getParameters();
                        p.setFlashMode(Parameters.FLASH_MODE_OFF);
                        cam.setParameters(p);
                        cam.stopPreview();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                    Toast.makeText(getBaseContext(), "Exception flashLightOff",
                            Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
            // don't need to make any more comparisons
            change = false;
        }

    /**
     * Changes the background to the opposite one
     */
    @SuppressWarnings("deprecation")
	private void change() {

        // if the light is on
        if (light) {
            light = false;
            background.setImageDrawable(off);
            background.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Log.d("background", "dark");
        } else {
            light = true;
            background.setImageDrawable(on);
            background.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Log.d("background", "light");

        }

        // Raises the flag polled by the light thread; shine() clears it.
        change = true;
    }
}
