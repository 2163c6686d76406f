/*
 * Shows the direction from the saved city to the fixed point in `qiblaLat`/`qiblaLong` as an arrow
 * drawn over a compass image, then turns that image with the device's orientation sensor.
 * `onCreateView` reads the city from `DBHelper` and computes the great-circle bearing with
 * `getBearing`. It rotates the arrow bitmap by that bearing and centres it on the compass with
 * `combineImages`. Each sensor reading animates the whole composite from the angle kept in
 * `currentDegree` to the negated azimuth. `onCreateView` must run before `onResume`, because the
 * sensor manager that `onResume` and `onPause` use is only fetched there.
 */
package com.lanleno.salati.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanleno.salati.R;
import com.lanleno.salati.classes.City;
import com.lanleno.salati.utils.DBHelper;

public class QiblaFragment extends Fragment  implements SensorEventListener {
    /**
     * Destination point in degrees, passed to getBearing as the target of every bearing.
     */
    public static final double qiblaLong = 39.82621;
    public static final double qiblaLat = 21.42251;

    private SensorManager mSensorManager;
    private ImageView image;
    /**
     * The rotation in degrees at which the image stopped after the last animation; the next
     * animation starts here so successive turns join without a jump.
     */
    private float currentDegree = 0f;

    City currentCity;

    TextView txt_city;
    TextView txt_country;

    public QiblaFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_qibla, container, false);

        // load the saved location
        DBHelper db = new DBHelper(getActivity());
        // The stored city gives both the starting point of the bearing and the two labels below.
        currentCity = db.getLocationBD();

        image = (ImageView) rootView.findViewById(R.id.imageViewCompass);

        txt_city = (TextView) rootView.findViewById(R.id.qibla_city);
        txt_country = (TextView) rootView.findViewById(R.id.qibla_country);

        double currentLatitude = currentCity.getLatitude();
        double currentLongitude = currentCity.getLongitude();

        // atan2 yields a bearing in degrees, clockwise from north, in the range -180 to 180; for
        // example, a city due south of the target gives 0.
        double bearingQibla = getBearing(currentLatitude, currentLongitude, qiblaLat, qiblaLong);

        txt_city.setText(currentCity.getCity());
        txt_country.setText(currentCity.getCountryName());

        Bitmap arrow = BitmapFactory.decodeResource(getResources(), R.drawable.fleche);
        Bitmap compass = BitmapFactory.decodeResource(getResources(), R.drawable.compass);
        Matrix m = new Matrix();

        // The arrow is rotated once by the fixed bearing, so it points at the target relative to
        // the compass drawing's north; live heading changes later rotate the whole composite
        // instead.
        m.postRotate((float)bearingQibla);

        // A rotated bitmap grows to the bounding box of the turned image, so its size differs from
        // the source; combineImages recentres it, so the growth does not shift the arrow off the
        // compass centre.
        Bitmap arrowRot = Bitmap.createBitmap(arrow, 0, 0, arrow.getWidth(), arrow.getHeight(), m, true);
        Bitmap result = combineImages(arrowRot, compass);

        image.setImageBitmap(result);

        // initialize your android device sensor capabilities
        mSensorManager = (SensorManager) getActivity().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();

        // to stop the listener
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // code for system's orientation sensor registered listeners
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Uses the initial great-circle bearing formula: x = sin(dLon)·cos(lat2), y =
     * cos(lat1)·sin(lat2) − sin(lat1)·cos(lat2)·cos(dLon). Example: both points on the equator
     * with the target 90° east gives x=1 and y=0, so atan2 returns 90°, due east.
     */
    private static double getBearing(double latitude, double longitude, double lat, double lon){

        double latitudeLocation = Math.toRadians(latitude);
        double latKaaba = Math.toRadians(lat);
        double deltaLongitude =  Math.toRadians(lon-longitude);
        double angle = Math.atan2( Math.sin(deltaLongitude) * Math.cos(latKaaba), ( Math.cos(latitudeLocation) * Math.sin(latKaaba) ) - ( Math.sin(latitudeLocation) * Math.cos(latKaaba) * Math.cos(deltaLongitude) ) );
        return Math.toDegrees(angle);
    }



    /**
     * Output has exactly s's size, with s at the origin and c centred on top, so any part of c
     * larger than s is clipped. Integer division sets the offset: s 400 wide and c 101 wide gives
     * left = 200 − 50 = 150.
     */
    public Bitmap combineImages(Bitmap c, Bitmap s) {
        Bitmap cs = Bitmap.createBitmap(s.getWidth(), s.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas comboImage = new Canvas(cs);

        comboImage.drawBitmap(s, 0f, 0f, null);


        comboImage.drawBitmap(c, s.getWidth()/2 - c.getWidth()/2 , s.getHeight()/2 - c.getHeight()/2 , null);



        return cs;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // Rounding to whole degrees means readings that jitter within half a degree request the
        // same target angle.
        float degree = Math.round(event.values[0]);

        // create a rotation animation (reverse turn degree degrees)
        RotateAnimation ra = new RotateAnimation(
                currentDegree,
                -degree,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF,
                0.5f);

        // how long the animation will take place
        ra.setDuration(100);

        // keep the final rotation after the animation ends
        ra.setFillAfter(true);

        // Start the animation
        image.startAnimation(ra);
        // Stored negated to match the animation's end angle, so the next turn starts exactly where
        // this one stopped; for example, an azimuth of 90 leaves the image at −90, turning compass
        // north to the left.
        currentDegree = -degree;

    }

}
