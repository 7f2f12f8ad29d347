/*
 * Feeds the detector screen its inputs through Robolectric shadows instead of hardware. start must
 * come first: it sets up permissions, an orientation sensor and media info for both sounds before
 * setup() runs the activity's lifecycle, which reads them. Then fix, heading and scan each hand
 * one input to the running activity through the application's shared services, and text reads a
 * view back.
 */
package com.lormetia.beardetector;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays the device's part for the app under Robolectric: the location permission, the orientation
 * sensor, the two sounds, GPS fixes, headings and the barcode scanner's answer.
 */
final class Device {

    static ActivityController<MainActivity> start(boolean locationGranted) {
        Application app = RuntimeEnvironment.getApplication();
        // With false, neither location permission is granted, so the app starts without location
        // access.
        if (locationGranted) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
        for (int sound : new int[] {R.raw.signal, R.raw.peak}) {
            // Robolectric's player rejects a data source it has no media info for; each sound gets
            // a 300 ms length and no preparation delay, so it ends after 300 ms of looper time.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound),
                    new ShadowMediaPlayer.MediaInfo(300, 0));
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** A GPS fix; the app takes at most one a second, so the clock moves on after it. */
    static void fix(double latitude, double longitude) {
        // idle() hands the fix over before the clock is moved.
        shadowOf(locations()).simulateLocation(location(latitude, longitude));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static void heading(float degrees) {
        // The orientation values are azimuth, pitch and roll, so only the azimuth varies; the
        // event reaches only listeners already registered and is dropped if there are none.
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
                .setValues(new float[] {degrees, 0, 0}).build());
    }

    /** A tap on the screen, then the scanner hands back what it read. */
    static void scan(MainActivity activity, String contents) {
        activity.findViewById(R.id.outer).performClick();
        // If the tap started nothing, the lookup gives null and this fails; replying to that same
        // intent carries its request code back to the activity.
        Intent launch = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(launch, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
