/*
 * Robolectric tests drive MainActivity through launch, taps and lifecycle steps, checking the
 * shown drawable, the camera's flash mode, its preview state and the error toast. A tap goes
 * through the background view and then waits on the activity's change flag for the light thread to
 * finish. The static cam field is read directly by the tests, and the error test swaps it for null
 * and then puts it back.
 */
package com.Dorveria.hololight;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity launch(boolean flash) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The flash feature is set after setup() has run, so only checks the activity makes after
        // launch see this value.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        return activity;
    }

    // taps, then waits for the light thread
    private static void tap(MainActivity activity) throws Exception {
        activity.background.performClick();
        // Polls at most 500 times at 10 ms, about 5 seconds, before the assert below fails on a
        // still-set flag.
        for (int i = 0; i < 500 && activity.change; i++)
            Thread.sleep(10);
        assertFalse(activity.change);
    }

    private static void assertLight(MainActivity activity, boolean on) {
        // Lit means the on drawable, "torch" flash mode and a running preview; dark means the off
        // drawable, "off" mode and no preview.
        assertSame(on ? activity.on : activity.off, activity.background.getDrawable());
        assertEquals(on ? "torch" : "off", MainActivity.cam.getParameters().getFlashMode());
        assertEquals(on, shadowOf(MainActivity.cam).isPreviewing());
    }

    @Test
    public void launchShowsOffScreenAndOpensCamera() {
        MainActivity activity = launch(true);
        ImageView holder = (ImageView) activity.findViewById(R.id.holder);
        assertSame(activity.off, holder.getDrawable());
        assertEquals(ImageView.ScaleType.CENTER_CROP, holder.getScaleType());
        assertNotNull(MainActivity.cam);
    }

    @Test
    public void leavingFinishesOnlyWhenDarkAndReleasesCamera() throws Exception {
        ActivityController<MainActivity> lit = Robolectric.buildActivity(MainActivity.class).setup();
        tap(lit.get());
        // One tap has lit the torch, so stopping must not finish the activity.
        assertFalse(lit.pause().stop().get().isFinishing());
        // Waits up to 5 seconds for the light thread to end after destroy.
        lit.destroy().get().threadLight.join(5000);
        assertFalse(lit.get().threadLight.isAlive());

        ActivityController<MainActivity> dark = Robolectric.buildActivity(MainActivity.class).setup();
        // The camera is kept before destroy so its release can be checked on this same instance.
        Camera camera = MainActivity.cam;
        assertTrue(dark.pause().stop().get().isFinishing());
        dark.destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void tapsToggleTheTorch() throws Exception {
        MainActivity activity = launch(true);
        tap(activity);
        assertLight(activity, true);
        tap(activity);
        assertLight(activity, false);
        tap(activity);
        assertLight(activity, true);
    }

    @Test
    public void withoutFlashTapOnlySwapsScreen() throws Exception {
        MainActivity activity = launch(false);
        // The mode is recorded before the tap to show that the tap leaves it unchanged.
        String mode = MainActivity.cam.getParameters().getFlashMode();
        tap(activity);
        assertSame(activity.on, activity.background.getDrawable());
        assertEquals(mode, MainActivity.cam.getParameters().getFlashMode());
        assertFalse(shadowOf(MainActivity.cam).isPreviewing());
    }

    @Test
    public void cameraErrorShowsMessageAndAppGoesOn() throws Exception {
        MainActivity activity = launch(true);
        Camera camera = MainActivity.cam;
        // With no camera, the tap's light work fails and should raise the toast.
        MainActivity.cam = null;
        tap(activity);
        // Runs pending main-looper tasks so the posted toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("An unexpected error occured, please try again",
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        MainActivity.cam = camera;
        tap(activity);
        // The failed tap still counts as a toggle to on, so the next tap expects the light off.
        assertLight(activity, false);
        tap(activity);
        assertLight(activity, true);
    }
}
