/*
 * Turns a compass dial to follow the device heading and turns a qibla marker toward the bearing
 * the server gives for the chosen city. onCreate reads the "city" extra, and init fetches that
 * city's bearing into qiblaDirection. onResume registers for orientation readings and onPause
 * unregisters, so readings arrive only while the screen is in front. Each reading in
 * onSensorChanged positions both images from the same heading.
 */
package com.daltetec.sestyc.Activities.Religion.Muslim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.CustomToast2;
import app.util.JsonRequestBuilder;
import app.util.StatusBarHelper;

import com.android.volley.VolleyError;
import com.daltetec.sestyc.R;

import org.json.JSONObject;

public class MuslimQiblaActivity extends AppCompatActivity implements SensorEventListener {

    // Sensor
    private static SensorManager sensorManager;

    // Widget
    private ImageView compassImage;
    private ImageView qiblaImage;
    private ImageView backButton;
    private TextView degreeText;

    // Variable
    private float currentCompassDegree;
    /**
     * Bearing in degrees from the server; it stays 0 until a reply parses, and until then the
     * marker turns exactly like the dial.
     */
    private float qiblaDirection;
    private float currentQiblaRotation;
    private String city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyTheme(this);
        setContentView(R.layout.activity_muslim_qibla);

        // Assign Variable
        backButton = findViewById(R.id.actionBarBack);
        compassImage = findViewById(R.id.mainCompass);
        qiblaImage = findViewById(R.id.qiblaObject);
        degreeText = findViewById(R.id.compassDegree);
        sensorManager = (SensorManager) getApplicationContext().getSystemService(SENSOR_SERVICE); // get sensor system service
        city = getIntent().getStringExtra("city");

        init();

        backButton.setOnClickListener(v -> onBackClick());

    }

    private void init() {

        // A missing "city" extra makes toLowerCase throw before any request is sent, and the outer
        // catch only logs it.
        try {
            // Get direction
            JsonRequestBuilder sendData = JsonRequestBuilder.create(getApplicationContext());
            sendData
                    .setUrl("https://app.example/apis/android/religion/muslim/kiblat_init.php")
                    .addParam("city", city.toLowerCase())
                    .setListener(new JsonRequestBuilder.ResponseListener() {
                        @SuppressLint("SetTextI18n")
                        @Override
                        public void onSuccess(Context context, String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // The direction arrives as a string and is parsed to a float; a
                                // missing key or a non-number is logged and leaves the previous
                                // value and text.
                                qiblaDirection = Float.parseFloat(jsonObject.getString("direction"));
                                degreeText.setText(qiblaDirection + "\u00b0");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Context context, VolleyError e) {
                            // On a network error the marker is hidden and only the dial keeps
                            // turning.
                            qiblaImage.setVisibility(View.INVISIBLE);
                            CustomToast2.showConnectionWarning(context);
                        }
                    })
                    .send();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void onBackClick() {
        onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this); // remove sensor data listener
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_GAME); // listen to orientation updates at game rate
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Get the angle around the z-axis rotated
        float degree = -Math.round(event.values[0]);
        // values[0] is the azimuth from north, and negating it turns the dial opposite to the
        // device; a heading of 90 gives degree -90. The dial pivots on its own centre and animates
        // from its previous angle.
        Animation compassRotation = new RotateAnimation(currentCompassDegree, degree, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation qiblaRotation = new RotateAnimation(currentQiblaRotation, qiblaDirection-(-degree), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        // How long the animation will took place (milisecond)
        compassRotation.setDuration(120);
        qiblaRotation.setDuration(120);

        // Keep the final state after the animation ends
        compassRotation.setFillAfter(true);
        qiblaRotation.setFillAfter(true);

        // Start the animation
        compassImage.startAnimation(compassRotation);
        // qiblaDirection - (-degree) equals the bearing minus the heading: with a bearing of 295
        // and a heading of 90 the marker is set to 205 degrees, directly and without animation.
        qiblaImage.setRotation(qiblaDirection - (-degree));
        currentQiblaRotation = qiblaDirection - (-degree);
        // Kept as the start angle of the next dial animation, so each turn continues from where
        // the last one stopped.
        currentCompassDegree = degree;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
