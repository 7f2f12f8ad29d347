/*
 * Runs a compass and detector screen. Each orientation sensor event rotates a compass image, and
 * when a target is on and a GPS fix is known, it shows the distance and bearing to the target and
 * sets handlers for the find button. GPS fixes only write the current-coordinate fields, which the
 * next sensor event reads. Scanned codes reach onActivityResult: a "lat:lon[:radius]" code sets a
 * single target in detector mode, and a '#' code carries an XOR-ed, Base64 quest list that is
 * stored in the "artefacts" preferences and loaded into questList, whose first unchecked point
 * becomes the target. onResume registers the sensor and GPS listeners only once location
 * permission is held, and onPause unregisters both.
 */
package com.lormetia.beardetector;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.quest.ArtifactFindListener;
import app.quest.ConsumableLongClickListener;
import app.quest.DialogDismissListener;
import app.quest.InventoryLongClickListener;
import app.quest.ModeToggleListener;
import app.quest.QuestAdapter;
import app.quest.QuestItem;
import app.quest.QuestPointListener;
import app.quest.QuestStartListener;
import app.quest.ScanLauncherListener;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the orientation listener, so sensor events are what refresh the
 * compass, the distance text and the find-button handlers.
 */
public class MainActivity extends Activity implements SensorEventListener {

    /**
     * A coordinate of zero means there is no fix or no target: the checks below treat only
     * latitudes above zero as known.
     */
    public static final int ZERO = 0;
    /**
     * Chooses which branch of onSensorChanged runs; onCreate restores it from the "mode"
     * preference and scanned codes switch it.
     */
    public boolean questMode = false;
    /**
     * Order matters, because the lowest-index unchecked item becomes the quest target; loadQuests
     * and showQuestDialog both clear the list before filling it.
     */
    public ArrayList<QuestItem> questList = new ArrayList<>();

    /**
     * Only updateLocation writes these, and they are read on the next sensor event.
     */
    public double currentLatitude = ZERO;
    public double currentLongitude = ZERO;

    public double targetLatitude = ZERO;
    public double targetLongitude = ZERO;

    /**
     * Nothing in this class sets it to true; quest mode clears it while the latitude is below 1,
     * and a '#' scan clears it too.
     */
    public boolean targetActive = false;
    /**
     * Millisecond timestamp of the last peak click, compared with System.currentTimeMillis().
     */
    public double lastPeakTime = ZERO;
    /**
     * Set once the signal sound has played and never reset in this class, so the sound plays at
     * most once per activity instance.
     */
    public boolean signalPlayed = false;
    public String email;
    /**
     * Scanned radii below 25 are raised to 25, so no scan can push it under this default.
     */
    public int minimumRadius = 25;

    public TextView azimuthText;
    public ImageView flowerView;
    public ImageView pustishkaView;
    public ImageView dushaView;
    public ImageView sharView;
    public ImageView moonlightView;

    public ImageView missionsView;

    public RelativeLayout detectorLayout;
    public RelativeLayout outerLayout;

    public TextView flowerText;
    public TextView pustText;
    public TextView dushaText;
    public TextView sharText;
    public TextView moonText;

    public TextView distanceText;
    public SensorManager sensorManager;
    public LocationManager locationManager;
    public SharedPreferences prefs;
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detector);
        // The "artefacts" preferences hold the mode flag, the quest text and name, and one count
        // for each artefact key read below.
        prefs = getSharedPreferences("artefacts", Context.MODE_PRIVATE);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        email = "";
        questMode = prefs.getBoolean("mode", false);
        Log.d("questmode","is questmode "+questMode);
        Log.d("email", email+", "+minimumRadius);


        // nextInt(3) yields 0 to 2, matching the three indices of the backgrounds array, so one
        // background is picked at random on each creation.
        Random rand = new Random();
        int bkgNum = rand.nextInt(3);
        int [] backgrounds = {R.drawable.detectorback1, R.drawable.detectorback2, R.drawable.detectorback3};


        detectorLayout = findViewById(R.id.detRL);
        outerLayout = findViewById(R.id.outer);

        azimuthText = findViewById(R.id.azimuth);
        distanceText = findViewById(R.id.distance);
        pustText = findViewById(R.id.pustq);
        moonText = findViewById(R.id.moonq);
        flowerText = findViewById(R.id.flowerq);
        dushaText = findViewById(R.id.dushaq);
        sharText = findViewById(R.id.sharq);

        // Counts default to 0, so a fresh install shows "x0" for every artefact.
        pustText.setText("x"+prefs.getInt("pust", 0));
        sharText.setText("x"+prefs.getInt("shar", 0));
        dushaText.setText("x"+prefs.getInt("dusha", 0));
        flowerText.setText("x"+prefs.getInt("flower", 0));
        moonText.setText("x"+prefs.getInt("moonlite", 0));

        flowerView = findViewById(R.id.flower);
        pustishkaView = findViewById(R.id.pustishka);
        dushaView = findViewById(R.id.dusha);
        sharView = findViewById(R.id.shar);
        moonlightView = findViewById(R.id.moonlight);
        missionsView = findViewById(R.id.missions);
        // All five long-click listeners share this one editor.
        SharedPreferences.Editor ed = prefs.edit();

        missionsView.setOnClickListener(new QuestStartListener(this));

        // Inventory listeners get indices 0, 1 and 2 for flower, shar and moonlight, and
        // consumable listeners get 0 and 1 for dusha and pustishka.
        flowerView.setOnLongClickListener(new InventoryLongClickListener(this, ed, 0));
        dushaView.setOnLongClickListener(new ConsumableLongClickListener(this, ed, 0));
        sharView.setOnLongClickListener(new InventoryLongClickListener(this, ed, 1));
        pustishkaView.setOnLongClickListener(new ConsumableLongClickListener(this, ed, 1));
        moonlightView.setOnLongClickListener(new InventoryLongClickListener(this, ed, 2));

        distanceText.setText("");

        ImageView modeButtons = findViewById(R.id.modebuttons);
        modeButtons.setOnClickListener(new ModeToggleListener(this));
        outerLayout.setOnClickListener(new ScanLauncherListener(this, this));

        detectorLayout.setBackground(getDrawable(backgrounds[bkgNum]));
        // With no stored quest the text is empty, so the JSON parse throws, the exception is
        // caught, and questList stays empty.
        try {
            loadQuests(prefs.getString("quest",""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        // Back starts a fresh copy of this activity and closes the current one, so it reloads the
        // screen instead of leaving it.
        finish();
        startActivity(new Intent(this, MainActivity.class));
        super.onBackPressed();
    }
    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] of the orientation sensor is the azimuth in degrees, rounded to whole degrees;
        // with degDown 90, angleDown below is 270.
        float degDown = Math.round(event.values[0]);
        double angleArtBeard = 0;

        // Events that arrive before the views are bound are ignored.
        if (azimuthText == null) return;

        int angleDown = 360-(int)degDown;


            if(!questMode) {
                // The signal needs a fix and a target, both with positive latitude.
                if(currentLatitude > ZERO && targetLatitude > ZERO && signalPlayed == false) {
                    MediaPlayer media = MediaPlayer.create(getApplicationContext(), R.raw.signal);
                    media.setOnCompletionListener(MediaPlayer::release);
                    media.start();
                    signalPlayed = true;
                }
                if (currentLatitude > ZERO && targetLatitude > ZERO && targetActive) {
                    Log.d("ArtCoord", currentLatitude + "," + targetLatitude + ", " + currentLongitude + "," + targetLongitude);
                    double km = distanceKm(currentLatitude, currentLongitude, targetLatitude, targetLongitude);
                    int metres = (int) (km * 1000);
                    // peak sound repeats faster as the target gets closer
                    if (System.currentTimeMillis() > lastPeakTime + 50 * metres) {
                        lastPeakTime = System.currentTimeMillis();
                        if (targetActive) {
                            MediaPlayer artClick = MediaPlayer.create(this, R.raw.peak);
                            artClick.setOnCompletionListener(MediaPlayer::release);
                            artClick.start();
                        }
                    }
                    // Rounds to three decimals: 1.23456 km gives round(1234.56) = 1235, and
                    // dividing by 1000 shows 1.235 km.
                    distanceText.setText("" + Math.round(km * Math.pow(10, 3)) / Math.pow(10, 3) + " km");
                    ImageView findButton = findViewById(R.id.redbutton);
                    // The handler is replaced on each event, so it always holds the latest
                    // distance in metres.
                    findButton.setOnClickListener(new ArtifactFindListener(this, km * 1000));
                }
                azimuthText.setText("" + angleDown);
                ImageView comp = findViewById(R.id.compas);
                if (!targetActive)
                    ((TextView) findViewById(R.id.modeinfo)).setText("Режим компаса");
                // The rotation points the image at the target's bearing; with no target or no fix
                // it is reset to 0.
                if (targetActive && currentLatitude > ZERO) {
                    double angleD = bearingTo(currentLatitude, currentLongitude, targetLatitude, targetLongitude);
                    comp.setRotation((float) (angleD));
                    ((TextView) findViewById(R.id.modeinfo)).setText("Режим детектора");
                }
                else comp.setRotation(0);

                // Animates around the image centre from -degDown to -angleDown over 250 ms, and
                // fillAfter keeps the last frame; with degDown 90 it runs from -90 to -270.
                RotateAnimation ra = new RotateAnimation(
                        -degDown,
                        -angleDown,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF,
                        0.5f);

                ra.setDuration(250);
                ra.setFillAfter(true);
                comp.startAnimation(ra);
            }
            if(questMode) {
                // A latitude below 1 counts as no fix, and the target is switched off.
                if (currentLatitude < 1) targetActive = false;
                // The target is zeroed first, so when every item is checked it stays zero and the
                // distance branch below is skipped.
                if(targetActive) {targetLatitude = ZERO; targetLongitude = ZERO;
                    // the first unchecked quest point becomes the target
                    for (int r = questList.size() - 1; r >= 0; r--) {
                        if (questList.get(r).checked == false) {
                            targetLatitude = questList.get(r).latitude;
                            targetLongitude = questList.get(r).longitude;
                        }
                    }
                }
                // metres stays 0 when there is no fix or no target, or the target is off, and the
                // quest point listener then receives 0.
                int metres=0;
                if(currentLatitude > ZERO && targetLatitude > ZERO && targetActive) {
                    double km = distanceKm(currentLatitude, currentLongitude, targetLatitude, targetLongitude);
                    metres = (int)(km*1000);
                    ((TextView) findViewById(R.id.distance)).setText(""+metres+" m.");
                    Log.d("distance", "Currentlat:"+currentLatitude+", artlat:" +targetLatitude);
                }
                else {
                    metres=0;
                }

                if(!targetActive) {
                    ((TextView) findViewById(R.id.distance)).setText("");
                }
                azimuthText.setText(""+angleDown);
                if(!targetActive) {
                    angleArtBeard = 0;
                    ((TextView) findViewById(R.id.modeinfo)).setText("Режим компаса");
                }
                if(targetActive && currentLatitude > ZERO) {
                    angleArtBeard = bearingTo(currentLatitude, currentLongitude, targetLatitude, targetLongitude);
                    ((TextView) findViewById(R.id.modeinfo)).setText("Режим детектора");
                }
                ImageView comp = findViewById(R.id.compas);

                // The rotation holds the bearing to the target, or 0 in compass mode, while the
                // animation below adds the device heading.
                comp.setRotation((float)(angleArtBeard));

                RotateAnimation ra = new RotateAnimation(
                        -degDown,
                        -angleDown,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF,
                        0.5f);

                ra.setDuration(250);
                ra.setFillAfter(true);
                comp.startAnimation(ra);
                // Replaced on each event, so the listener always receives the current metres.
                findViewById(R.id.redbutton).setOnClickListener(new QuestPointListener(this, metres));
            }

    }
    @Override
    public void onPause() {
        super.onPause();
        // The sensor and location updates are unregistered; onResume registers both again.
        sensorManager.unregisterListener(this);
        locationManager.removeUpdates(locationListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // When neither permission is held, both are requested with code 50 and nothing is
        // registered; sensor and GPS updates begin only on a later onResume.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 50);
            requestPermissions(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, 50);
                return;
        }

        // TYPE_ORIENTATION events drive onSensorChanged at the game rate.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_GAME);

       // GPS needs the fine permission, so with only the approximate one no updates are asked for.
       if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
       // Asks for GPS fixes at most every 1000 ms and every 1 m of movement.
       locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, locationListener);
    }

    /**
     * Its callbacks only write the current coordinates; the screen picks them up on the next
     * sensor event.
     */
    public LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            updateLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            if (provider.equals(LocationManager.GPS_PROVIDER)) {
            } else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
            }
        }

        @Override
        public void onProviderEnabled(String provider) {

            if (getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    getApplicationContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Seeds the position from the provider's last fix, so a distance can show before a new
            // fix arrives.
            Location lastKnown = locationManager.getLastKnownLocation(provider);
            if (lastKnown != null) {
                updateLocation(lastKnown);
            }

        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    /**
     * Stores the fix only; no view changes until the next sensor event.
     */
    public void updateLocation(Location location) {
        currentLatitude = location.getLatitude();
        currentLongitude = location.getLongitude();

        Log.d("GetCoord",""+currentLatitude+", "+currentLongitude);

    }



    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    /**
     * Degrees to radians: 180 gives π.
     */
    public final double toRadians(double a) {
        return (a*Math.PI)/180.0;
    }
    // haversine distance in kilometres
    public final double distanceKm(double lat1,double lng1,double lat2,double lng2) {
        // Mean Earth radius in km; a one-degree difference in latitude gives about 111.19 km.
        double earthRadius = 6371;
        double latDiff = toRadians(lat2-lat1);
        double lngDiff = toRadians(lng2-lng1);
        double a = Math.sin(latDiff/2)*Math.sin(latDiff/2)+ Math.cos(toRadians(lat1))*Math.cos(toRadians(lat2))*Math.sin(lngDiff/2)*Math.sin(lngDiff/2);
        // c is the central angle in radians between the two points; multiplying it by the radius
        // gives the arc length.
        double c = 2*Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double distance = earthRadius *c;
        return distance;
    }
    /**
     * Returns, in radians, the angle between north and the direction to the target: the east-west
     * distance along lat1 over the full distance. A target 1 km north and 1 km east gives an
     * offset of 1 and a distance of about 1.414, and asin gives π/4, or 45°.
     */
    public final float angleOffset(double lat1,double lng1,double lat2,double lng2) {
        double dist = distanceKm(lat1, lng1, lat2, lng2);
        double offset = distanceKm(lat1,lng1,lat1,lng2);
        return (float)Math.asin(offset/dist);
    }

    /**
     * Turns the angleOffset result into a compass bearing by quadrant; for the 45° example, NE
     * gives 45, SE 135, SW 225 and NW -45. Equal latitudes or longitudes match no quadrant, and 0
     * is returned.
     */
    public final float bearingTo(double lat1,double lng1,double lat2,double lng2) {
        float bearing = 0;
        if (lat2 > lat1 && lng2 > lng1) {
            bearing = (float) (180*angleOffset(lat1, lng1, lat2, lng2)/Math.PI);
            Log.d("quarter corner",""+bearing);
        }
        if (lat2 < lat1 && lng2 > lng1) {
            bearing = (float) (180 - 180*angleOffset(lat1, lng1, lat2, lng2)/Math.PI);
            Log.d("quarter corner",""+bearing);
        }
        if (lat2 < lat1 && lng2 < lng1) {
            bearing = (float) (180 + 180*angleOffset(lat1, lng1, lat2, lng2)/Math.PI);
            Log.d("quarter corner",""+bearing);
        }
        if (lat2 > lat1 && lng2 < lng1)  {
            bearing = (float) (-180*angleOffset(lat1, lng1, lat2, lng2)/Math.PI);
            Log.d("quarter corner",""+bearing);
        }
        return bearing;
    }


    public final void showToast(String text) {
        // Uses the application context with LENGTH_LONG, so the toast does not depend on this
        // activity's window.
        final Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
        toast.show();
    }

    public final void loadQuests(String quests) throws JSONException {
        // Expects an object whose "man" value is an array of items with lat, lon, startmessage,
        // endmessage and checked. getDouble and getBoolean also accept the string values that
        // questsToJson writes.
        JSONObject j = new JSONObject(quests);
        JSONArray man = new JSONArray(j.getString("man"));
        Log.d("JSONArray", "" + man.length() + "");
        Log.d("JSONArray",""+man);
        // Cleared before the loop, so if a later item lacks a key, the JSONException leaves only
        // the items parsed before it.
        questList.clear();
        for(int i = 0;i<man.length();i++){
            Log.d("JSONArray","Position: "+i);
            JSONObject item = man.getJSONObject(i);
            double lat = item.getDouble("lat");
            double lon = item.getDouble("lon");
            String startm = item.getString("startmessage");
            String endm = item.getString("endmessage");
            boolean checked = item.getBoolean("checked");
            Log.d("JsonSM",startm);
            questList.add(new QuestItem(lat, lon, startm, endm, checked));

        }
    }

    /**
     * Rebuilds questList the same way loadQuests does, then shows it in a dialog through
     * QuestAdapter.
     */
    public void showQuestDialog(String quests) throws JSONException {

        JSONObject j = new JSONObject(quests);
        JSONArray man = new JSONArray(j.getString("man"));
        Log.d("JSONArray", "" + man.length() + "");
        Log.d("JSONArray",""+man);
        questList.clear();
        for(int i = 0;i<man.length();i++){
            Log.d("JSONArray","Position: "+i);
            JSONObject item = man.getJSONObject(i);
            double lat = item.getDouble("lat");
            double lon = item.getDouble("lon");
            String startm = item.getString("startmessage");
            String endm = item.getString("endmessage");
            boolean checked = item.getBoolean("checked");
            Log.d("JsonSM",startm);
            questList.add(new QuestItem(lat, lon, startm, endm, checked));

        }
        for(int i = 0;i<questList.size();i++){
            Log.d("startmessage",questList.get(i).startMessage+", "+questList.get(i).checked);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.questdialog, null);
        builder.setView(dialogView);
        // Not cancelable, so back and outside touches do not close it; the dismiss view's listener
        // gets the alert to close it.
        builder.setCancelable(false);
        TextView dismiss = dialogView.findViewById(R.id.dismiss);
        ListView questListView = dialogView.findViewById(R.id.quests);
        QuestAdapter questAdapter = new QuestAdapter(getApplicationContext(), questList);
        questListView.setAdapter(questAdapter);

        AlertDialog alert = builder.create();
        // A transparent window background lets the inflated layout's own background show.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dismiss.setOnClickListener(new DialogDismissListener(this, alert));
        alert.show();
    }

    /**
     * Writes the list in the format loadQuests reads, with every value stored as a string; an
     * empty list gives "{}", which has no "man" key.
     */
    public final String questsToJson(ArrayList<QuestItem> quests) throws JSONException {
        JSONObject man = new JSONObject();
        String result = "";
        // accumulate adds to an array already there, so even a single step is stored in an array
        if (!quests.isEmpty()) man.put("man", new JSONArray());

        for(int p = 0;p<quests.size();p++) {
            JSONObject item = new JSONObject();

            item.put("lat", ""+quests.get(p).latitude);
            item.put("lon", ""+quests.get(p).longitude);
            item.put("startmessage", ""+quests.get(p).startMessage);
            item.put("endmessage", ""+quests.get(p).endMessage);
            item.put("checked", ""+quests.get(p).checked);
            man.accumulate("man", item);
        }
        Log.d("man",""+man);
        result = ""+man;
        return result;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Stays null for any other request code, so those results go to the final else.
        p2.b_2 scanResult = null;
        // request code of the barcode scanner
        if (requestCode == 49374) {
            if (resultCode == RESULT_OK) {
                String contents = intent.getStringExtra("SCAN_RESULT");
                String formatName = intent.getStringExtra("SCAN_RESULT_FORMAT");
                byte[] rawBytes = intent.getByteArrayExtra("SCAN_RESULT_BYTES");
                int intentOrientation = intent.getIntExtra("SCAN_RESULT_ORIENTATION", Integer.MIN_VALUE);
                // MIN_VALUE marks a missing orientation extra, which becomes null.
                Integer orientation = (intentOrientation == Integer.MIN_VALUE) ? null : intentOrientation;
                String errorCorrectionLevel = intent.getStringExtra("SCAN_RESULT_ERROR_CORRECTION_LEVEL");
                String imagePath = intent.getStringExtra("SCAN_RESULT_IMAGE_PATH");
                scanResult = new p2.b_2(contents, formatName, rawBytes, orientation, errorCorrectionLevel, imagePath);
            }
            else {
                scanResult = new p2.b_2();
            }
        }
        if (scanResult != null) {
            String result = scanResult.a;
            if (result != null) {
                Log.d("scanresult", result);
                // A ':' code is read as lat:lon with an optional radius; "55.75:37.61:10" sets
                // that target and a radius of 25 after the clamp. The quest and quest mode are
                // cleared before parsing, so even a failed parse leaves detector mode.
                if (result.contains(":")) {
                    questMode = false;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("quest", "");
                    editor.putBoolean("mode", false);
                    editor.apply();
                    String[] dedcoords = result.split(":");
                    try {
                        targetLatitude = Double.parseDouble(dedcoords[0]);
                        targetLongitude = Double.parseDouble(dedcoords[1]);
                        Log.d("scanresult", targetLongitude + "");
                        // A bad third part throws after both coordinates are already set, so the
                        // target is kept.
                        if (dedcoords.length > 2) {
                            minimumRadius = Integer.parseInt(dedcoords[2]);
                            if (minimumRadius < 25) minimumRadius = 25;
                        }
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        // A part that is missing or not a number ends the parse there.
                        e.printStackTrace();
                    }
                }
                // A code can contain both ':' and '#'; this branch then runs second and quest mode
                // wins.
                if (result.contains("#")) {
                    questMode = true;
                    targetActive = false;
                    targetLongitude = ZERO;
                    targetLatitude = ZERO;
                    // quest payload is XOR-ed with the part before '#' and Base64 encoded
                    try {
                        String[] parts = result.split("#");
                        // Part 1 is the Base64 data and part 0 the key; each data byte is XOR-ed
                        // with the key byte at i mod key length, so with a 3-byte key, data byte 4
                        // uses key byte 1.
                        byte[] data = Base64.decode(parts[1], Base64.DEFAULT);
                        byte[] key = parts[0].getBytes();
                        byte[] output = new byte[data.length];
                        for (int i = 0; i < data.length; i++) {
                            output[i] = (byte) (data[i] ^ key[i % key.length]);
                        }

                        // The decoded text is split again on '#'. Part 0 is the quest JSON and
                        // part 1 the quest name. Without a second part, the index access throws
                        // and nothing is stored.
                        parts = (new String(output)).split("#");
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("quest", parts[0]);
                        editor.putString("questname", parts[1]);
                        editor.putBoolean("mode", true);
                        editor.apply();
                    } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException | ArithmeticException e) {
                        // Likewise a code that is not Base64 or has no key before '#'.
                        e.printStackTrace();
                    }
                    // Runs whether or not decoding worked, so a failed decode reloads whatever
                    // quest text the preferences already held.
                    Log.d("Decrypt", prefs.getString("quest", ""));
                    try {
                        // apply updates the in-memory preferences at once, so this read sees the
                        // quest just stored.
                        loadQuests(prefs.getString("quest", ""));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else {
            // For request codes this activity does not handle, super is called a second time.
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
