/*
 * Drives MainActivity through Robolectric and checks the torch button, the compass view and the ad
 * requests it makes. Each test first sets the fake device state (flash feature, orientation
 * sensor), builds the activity with setup(), then acts on views or the lifecycle and inspects the
 * shadowed camera, sensor listeners, toasts and logs. Ad requests are counted through log lines,
 * so the helpers below are shared by most tests.
 */
package com.teldevan.torch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Called before building the activity, so the flash feature is already set when the activity
	 * starts.
	 */
	private static void setFlash(boolean present) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, present);
	}

	private static ShadowSensorManager sensorManager() {
		return shadowOf((SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE));
	}

	/**
	 * Returns the drawable resource id the background was inflated from, so it can be compared
	 * with R.drawable ids.
	 */
	private static int backgroundOf(Button button) {
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	/**
	 * StartAppAd.onBackPressed writes one log line under this tag per call, so the count equals
	 * the number of full-screen ad requests so far in the test.
	 */
	private static int adRequests() {
		return ShadowLog.getLogsForTag("StartAppAd").size();
	}

	@Test
	public void torchSwitchesFlashOnAndOff() {
		setFlash(true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Button torch = activity.findViewById(R.id.button_torchlight);
		assertEquals(120, torch.getLayoutParams().width);
		assertEquals(R.drawable.torch_disable, backgroundOf(torch));

		torch.performClick();
		assertEquals(Parameters.FLASH_MODE_TORCH, activity.camera.getParameters().getFlashMode());
		assertTrue(shadowOf(activity.camera).isPreviewing());
		assertEquals(R.drawable.torch_enable, backgroundOf(torch));

		// Log lines add up over the whole test, so the check after the second click uses the count
		// taken just before it.
		int ads = adRequests();
		torch.performClick();
		assertEquals(Parameters.FLASH_MODE_OFF, activity.camera.getParameters().getFlashMode());
		assertFalse(shadowOf(activity.camera).isPreviewing());
		assertEquals(R.drawable.torch_disable, backgroundOf(torch));
		assertEquals(ads + 1, adRequests());
	}

	@Test
	public void torchWithoutFlashShowsToast() {
		// With no flash feature, the click must leave the camera not previewing and the button
		// icon unchanged.
		setFlash(false);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Button torch = activity.findViewById(R.id.button_torchlight);
		torch.performClick();
		assertEquals("Phone doesn't support Torch", ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(activity.camera).isPreviewing());
		assertEquals(R.drawable.torch_disable, backgroundOf(torch));
	}

	@Test
	public void compassShowsHeadingAndTurnsImage() {
		ShadowSensorManager sensorManager = sensorManager();
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		sensorManager.addSensor(orientation);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageView compass = activity.findViewById(R.id.imageViewCompass);
		TextView heading = activity.findViewById(R.id.tvHeading);
		assertEquals(160, compass.getLayoutParams().height);

		// The expected heading "123.4°" keeps one decimal of 123.4567 without rounding it up to
		// 123.5.
		SensorEvent event = SensorEventBuilder.newBuilder(orientation, new float[] {123.4567f, 0, 0})
				.build();
		sensorManager.sendSensorEventToListeners(event);
		assertEquals("123.4\u00B0", heading.getText().toString());
		assertNotNull(compass.getAnimation());

		// The same event object is changed and sent again to check that the heading follows each
		// new reading.
		event.values[0] = 90.5f;
		sensorManager.sendSensorEventToListeners(event);
		assertEquals("90.5\u00B0", heading.getText().toString());
	}

	@Test
	public void compassWithoutSensorShowsToast() {
		// No orientation sensor is added in this test, so setup alone should raise the toast.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("ORIENTATION Sensor not found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pausingAndClosingReleaseCameraAndSensor() {
		setFlash(true);
		ShadowSensorManager sensorManager = sensorManager();
		sensorManager.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class)
				.setup();
		// The camera is taken before pausing, because the activity's field is read again after
		// resume.
		Camera camera = controller.get().camera;
		controller.get().findViewById(R.id.button_torchlight).performClick();
		controller.pause();
		assertTrue(shadowOf(camera).isReleased());
		assertTrue(sensorManager.getListeners().isEmpty());

		controller.resume();
		// Pausing released the earlier camera, so the resumed one is read from the activity again;
		// the torch turned on before the pause should be back on.
		camera = controller.get().camera;
		assertTrue(shadowOf(camera).isPreviewing());
		assertEquals(1, sensorManager.getListeners().size());

		// Destroying must turn the flash off, release the camera, clear the field and unregister
		// the sensor listener.
		controller.destroy();
		assertEquals(Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isReleased());
		assertNull(controller.get().camera);
		assertTrue(sensorManager.getListeners().isEmpty());
	}

	@Test
	public void adsShownAfterTwoSecondsAndOnBack() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// No ad is requested during setup; idling the main looper for 2000 ms lets the delayed
		// request run, and a back press adds one more.
		assertEquals(0, adRequests());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(1, adRequests());
		activity.onBackPressed();
		assertEquals(2, adRequests());
	}
}
