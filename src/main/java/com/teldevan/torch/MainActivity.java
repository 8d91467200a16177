/*
 * Turns the camera flash into a torch and shows a compass driven by the orientation sensor, with
 * full-screen ads from the StartApp SDK shown at set points. The button handler and the lifecycle
 * methods share the camera, its parameters and the isLighOn flag. onPause releases the camera and
 * nulls it, and onResume reopens it and relights the flash if the flag is still set. The sensor
 * listener is registered in onCreate and onResume and unregistered in onPause and onDestroy. Each
 * reading updates the heading text and rotates the compass image; turnOnFlash and turnOffFlash
 * need initCamera to have set camera and parameters first.
 */
package com.teldevan.torch;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class MainActivity extends Activity {

	/**
	 * Requested torch state; onPause leaves it untouched, so onResume can relight the flash after
	 * reopening the camera.
	 */
	private boolean isLighOn = false;
	Camera camera = null;
	Parameters parameters;

	TextView tvHeading;
	private ImageView image;

	private float currentDegree = 0f;
	private SensorManager mSensorManager;

	Handler handler = null;

	/** StartAppAd Object */
	private StartAppAd startAppAd = new StartAppAd(this);

	private Sensor sensor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Initialize StartApp in the first activity of the app.
		StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);

		setContentView(R.layout.activity_main);
		initCamera();
		handler = new Handler();

		// The ad object's onBackPressed is what shows the full-screen ad here; onDestroy clears
		// this pending runnable through the handler.
		handler.postDelayed(new Runnable() {
			public void run() {
				startAppAd.onBackPressed(); // Show a full screen ad after
											// two seconds.
			}
		}, 2000);

		// our image
		image = this.findViewById(R.id.imageViewCompass);
		// Square compass at half the screen width, e.g. 1080 px wide gives 540 by 540.
		image.getLayoutParams().width = Utils.getScreenWidth(getApplicationContext()) / 2;
		image.getLayoutParams().height = Utils.getScreenWidth(getApplicationContext()) / 2;

		final Button torch = this.findViewById(R.id.button_torchlight);
		// Button is a quarter of the width plus 40, e.g. 1080 / 4 + 40 = 310 px square.
		torch.getLayoutParams().width = Utils.getScreenWidth(getApplicationContext()) / 4 + 40;
		torch.getLayoutParams().height = Utils.getScreenWidth(getApplicationContext()) / 4 + 40;

		// TextView that will tell the user what degree is he heading
		// towards
		tvHeading = findViewById(R.id.tvHeading);
		// initialize your android device sensor capabilities
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// An orientation sensor reports azimuth in degrees in values[0], which the listener below
		// reads.
		sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		if (sensor != null) {
			mSensorManager.registerListener(mySensorEventListener, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		} else {
			Toast.makeText(this, "ORIENTATION Sensor not found", Toast.LENGTH_LONG).show();
		}

		torch.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The camera is null after onPause released it, so it is reopened before any flash
				// call uses it.
				if (camera == null) {
					initCamera();
				}
				if (isDeviceSupportsFlash()) {
					// Toggles on the stored flag, and the background drawable follows the new
					// state.
					if (isLighOn) {
						turnOffFlash();
						torch.setBackgroundResource(R.drawable.torch_disable);
					} else {
						turnOnFlash();
						torch.setBackgroundResource(R.drawable.torch_enable);
					}
				} else {
					Toast.makeText(getApplicationContext(), "Phone doesn't support Torch",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		startAppAd.onResume();
		// Reopens only after a release, restoring the light if it was on when paused.
		if (camera == null) {
			initCamera();
			if (isLighOn) {
				turnOnFlash();
			}
		}
		if (sensor != null) {
			mSensorManager.registerListener(mySensorEventListener, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		startAppAd.onPause();
		// Nulling after release is what tells onResume and the click handler to call initCamera
		// again.
		if (camera != null) {
			camera.release();
			camera = null;
		}
		if (sensor != null) {
			mSensorManager.unregisterListener(mySensorEventListener);
		}
	}

	public void initCamera() {
		// Parameters are fetched once here and reused by every later flash toggle.
		camera = Camera.open();
		if (camera != null) {
			parameters = camera.getParameters();
		}
	}

	public void turnOnFlash() {
		System.out.println("torch params: " + parameters);
		System.out.println("torch camera: " + camera);
		// Parameters are applied before startPreview so the torch mode takes effect with the
		// preview.
		parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
		camera.setParameters(parameters);
		camera.startPreview();
		isLighOn = true;
	}

	public void turnOffFlash() {
		// Switching the torch off also shows a full-screen ad.
		startAppAd.onBackPressed(); // Show a full screen ad
		parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
		camera.setParameters(parameters);
		camera.stopPreview();
		isLighOn = false;
	}

	public boolean isDeviceSupportsFlash() {
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		if (camera != null) {
			// Switches the flash off before the camera is released.
			turnOffFlash();
			camera.release();
			camera = null;
		}
		if (sensor != null) {
			mSensorManager.unregisterListener(mySensorEventListener);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override 
	public void onBackPressed(){
		startAppAd.onBackPressed(); // Show a full screen ad
		super.onBackPressed();
	}
	private SensorEventListener mySensorEventListener = new SensorEventListener() {

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) {
			// get the angle around the z-axis rotated
			float degree = event.values[0];

			String bearingText = Float.toString(degree);
			// Shortens long readings, e.g. "123.45678" becomes "123.4"; a six-character string
			// such as "12.345" is kept whole.
			if (bearingText.length() > 6) {
				bearingText = bearingText.substring(0, 5);
			}
			// display the current degree
			tvHeading.setText(bearingText + (char) 0x00B0);

			// create a rotation animation (reverse turn degree degrees)
			RotateAnimation ra = new RotateAnimation(currentDegree, -degree,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

			// keep the rotation applied before and after the animation
			ra.setFillBefore(true);
			// Keeps the image at its end angle once the animation finishes.
			ra.setFillAfter(true);

			// Start the animation
			image.startAnimation(ra);
			// The next animation starts from this angle, e.g. headings 90 then 100 animate from
			// -90 to -100.
			currentDegree = -degree;

		}
	};

}
