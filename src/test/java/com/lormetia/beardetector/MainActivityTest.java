/*
 * Checks the detector screen end to end under Robolectric: a test may seed the app's "artefacts"
 * preferences, starts the screen through Device, drives it with fixes, headings, scans, clicks and
 * long presses, then reads views, toasts, preferences and the activity's package-visible fields.
 * Robolectric gives each test a fresh application, so preferences and shadow state do not carry
 * over. The helpers build a scanned quest payload, put the screen into detector mode and read the
 * counters and the missions dialog's rows.
 */
package com.lormetia.beardetector;

import static com.lormetia.beardetector.Device.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.LocationManager;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureActivity;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String HIDDEN = "2. Информация скрыта";
    /**
     * Two unchecked steps under "man", used both as stored preferences and, wrapped by questCode,
     * as a scanned payload. Seen from 55, 37 the first step is about 13 m off and the second about
     * 128 m.
     */
    static final String QUEST = "{\"man\":["
            + "{\"lat\":55.0001,\"lon\":37.0001,\"startmessage\":\"К дубу\",\"endmessage\":\"Дуб найден\",\"checked\":false},"
            + "{\"lat\":55.001,\"lon\":37.001,\"startmessage\":\"К реке\",\"endmessage\":\"Река найдена\",\"checked\":false}]}";

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("artefacts", Context.MODE_PRIVATE);
    }

    /** The QR payload of a quest: "key#" and the Base64 of the text XOR-ed with the key, repeated. */
    static String questCode(String key, String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) data[i] ^= key.getBytes()[i % key.length()];
        return key + "#" + Base64.encodeToString(data, Base64.NO_WRAP);
    }

    static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
    }

    /** A fix at 55, 37, the scanned target, detector mode on, then a heading. */
    static MainActivity detectorOn(String target) {
        MainActivity a = Device.start(true).get();
        Device.fix(55, 37);
        Device.scan(a, target);
        click(a, R.id.modebuttons);
        Device.heading(0);
        return a;
    }

    /** The five counters in screen order: flower, shar, dusha, moonlight, pustishka. */
    static String counters(MainActivity a) {
        return text(a, R.id.flowerq) + " " + text(a, R.id.sharq) + " " + text(a, R.id.dushaq)
                + " " + text(a, R.id.moonq) + " " + text(a, R.id.pustq);
    }

    /**
     * Asking the adapter with no convert view inflates a fresh row each time; passing an old row
     * instead checks recycling.
     */
    static View row(AlertDialog dialog, int position) {
        ListView list = dialog.findViewById(R.id.quests);
        return list.getAdapter().getView(position, null, list);
    }

    static String rowText(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsBackgroundCountersAndStoredQuest() {
        // The stored keys are flower, shar, dusha, moonlite and pust, shown as x1 to x5; mode true
        // with a stored quest is expected to bring quest mode back on start.
        prefs().edit().putInt("flower", 1).putInt("shar", 2).putInt("dusha", 3).putInt("moonlite", 4).putInt("pust", 5)
                .putBoolean("mode", true).putString("quest", QUEST).commit();
        MainActivity a = Device.start(true).get();
        int background = shadowOf(a.findViewById(R.id.detRL).getBackground()).getCreatedFromResId();
        assertTrue(Arrays.asList(R.drawable.detectorback1, R.drawable.detectorback2, R.drawable.detectorback3).contains(background));
        assertEquals("x1 x2 x3 x4 x5", counters(a));
        assertFalse(a.targetActive);
        assertTrue(a.questMode);
        assertEquals("К реке", a.questList.get(1).startMessage);
    }

    @Test
    public void locationIsAskedForWhenNotGrantedAndGpsNeedsTheFineOne() {
        ActivityController<MainActivity> controller = Device.start(false);
        MainActivity a = controller.get();
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Denied at start, the screen asks with request code 50, for the coarse permission alone,
        // and registers neither GPS nor compass listeners.
        assertEquals(50, asked.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, asked.requestedPermissions);
        assertTrue(shadowOf(Device.locations()).getLocationUpdateListeners().isEmpty());
        assertFalse(shadowOf(Device.sensors()).hasListener(a));

        // Only the approximate location granted: the compass runs, GPS is not asked for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Pausing and resuming reruns registration: coarse access is enough for the compass, while
        // GPS updates still need the fine permission.
        controller.pause().resume();
        assertTrue(shadowOf(Device.sensors()).hasListener(a));
        assertTrue(shadowOf(Device.locations()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void fixesAreStoredAndAnEnabledProviderSeedsThePosition() {
        MainActivity a = Device.start(true).get();
        Device.fix(55.5, 37.5);
        assertEquals(55.5, a.currentLatitude, 0);
        assertEquals(37.5, a.currentLongitude, 0);

        // Turning GPS off and on with a last-known fix at 56, 38, then running the main looper, is
        // expected to overwrite the earlier fix with that last-known location.
        shadowOf(Device.locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Device.locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, Device.location(56, 38));
        shadowOf(Device.locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(56, a.currentLatitude, 0);
    }

    @Test
    public void headingShowsMirroredAzimuthAndTurnsTheCompass() {
        MainActivity a = Device.start(true).get();
        Device.heading(89.6f);
        // The azimuth is mirrored: 360 − 89.6 = 270.4, shown as 270.
        assertEquals("270", text(a, R.id.azimuth));
        assertEquals("Режим компаса", text(a, R.id.modeinfo));
        assertNotNull(a.findViewById(R.id.compas).getAnimation());
    }

    @Test
    public void modeToggleWaitsForAFixThenFlips() {
        MainActivity a = Device.start(true).get();
        click(a, R.id.modebuttons);
        // Without a fix the toggle only shows a toast and leaves the mode as it was.
        assertEquals("Дождитесь окончания поиска координат", ShadowToast.getTextOfLatestToast());
        assertFalse(a.targetActive);

        Device.fix(55, 37);
        click(a, R.id.modebuttons);
        assertEquals("Режим детектора", text(a, R.id.modeinfo));
        // Detector mode shows a searching text until a heading arrives, and going back to compass
        // mode blanks the distance.
        assertEquals("Поиск...", text(a, R.id.distance));
        click(a, R.id.modebuttons);
        assertEquals("Режим компаса", text(a, R.id.modeinfo));
        assertEquals("", text(a, R.id.distance));
    }

    @Test
    public void tapOnTheScreenStartsTheScanner() {
        MainActivity a = Device.start(true).get();
        click(a, R.id.outer);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The launch must carry this request code, the scan action aimed at the capture activity,
        // a prompt of one space and camera 0.
        assertEquals(49374, started.requestCode);
        assertEquals("com.google.zxing.client.android.SCAN", started.intent.getAction());
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(" ", started.intent.getStringExtra("PROMPT_MESSAGE"));
        assertEquals(0, started.intent.getIntExtra("SCAN_CAMERA_ID", -1));
    }

    @Test
    public void scannedCoordinatesSetTheTargetWithARadiusOfAtLeast25() {
        prefs().edit().putBoolean("mode", true).putString("quest", QUEST).commit();
        MainActivity a = Device.start(true).get();
        // A lat:lon:radius code: a radius of 10 is raised to 25, while 40 stays. Coordinates end
        // quest mode and store mode false and an empty quest.
        Device.scan(a, "55.75:37.61:10");
        assertEquals(55.75, a.targetLatitude, 0);
        assertEquals(37.61, a.targetLongitude, 0);
        assertEquals(25, a.minimumRadius);
        assertFalse(a.questMode);
        assertFalse(prefs().getBoolean("mode", true));
        assertEquals("", prefs().getString("quest", null));

        Device.scan(a, "55.75:37.61:40");
        assertEquals(40, a.minimumRadius);

        // Codes whose parts are not numbers neither crash the screen nor move the target.
        Device.scan(a, "north:east:far");
        assertEquals(55.75, a.targetLatitude, 0);
        assertEquals(40, a.minimumRadius);
        // This one has no assertion: the test only requires that the scan does not throw.
        Device.scan(a, "https://example.com/#top");
    }

    @Test
    public void detectorShowsKilometresPlaysSoundsAndPointsAtTheTarget() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener collects every player the screen makes, so it is set before the
        // screen starts.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MainActivity a = detectorOn("55.0009:37.0009");
        // From 55, 37 to 55.0009, 37.0009: 0.0009° of latitude is about 100.1 m and of longitude
        // 57.4 m at cos 55°, so about 115.4 m, shown as 0.115 km.
        assertEquals("0.115 km", text(a, R.id.distance));
        assertEquals("Режим детектора", text(a, R.id.modeinfo));
        assertTrue(a.signalPlayed);
        assertEquals(a.bearingTo(55, 37, 55.0009, 37.0009), a.findViewById(R.id.compas).getRotation(), 0.001);

        // 115 m away, the next peak is due only 50 ms a metre (5.75 s) later.
        double peak = a.lastPeakTime;
        assertTrue(peak > 0);
        Device.heading(0);
        // The second heading comes at the same clock time, so no new peak is stamped.
        assertEquals(peak, a.lastPeakTime, 0);

        // The signal and the peak are released once played.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each sound lasts 300 ms, so one second of looper time is enough for both to finish and
        // be released.
        assertEquals(2, players.size());
        for (ShadowMediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void redButtonFindsAnArtifactOnlyWithinTheRadiusInDetectorMode() {
        MainActivity a = detectorOn("55.0009:37.0009");
        // The target is about 115 m off, outside the find radius, so the red button only warns.
        click(a, R.id.redbutton);
        assertEquals("Cлишком далеко для поиска", ShadowToast.getTextOfLatestToast());
        click(a, R.id.modebuttons);
        click(a, R.id.redbutton);
        assertEquals("Переключитесь в режим детектора", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        // The new target is about 13 m away; after the earlier switch to compass, one toggle and a
        // heading bring detector mode back.
        Device.scan(a, "55.0001:37.0001");
        click(a, R.id.modebuttons);
        Device.heading(0);
        click(a, R.id.redbutton);
        SharedPreferences p = prefs();
        // Which artefact is found is not pinned: exactly one of the five counters must have risen
        // by one, and the screen then restarts itself.
        assertEquals(1, p.getInt("shar", 0) + p.getInt("dusha", 0) + p.getInt("moonlite", 0) + p.getInt("flower", 0) + p.getInt("pust", 0));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Вы нашли артефакт "));
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scannedQuestIsDecodedStoredAndLoaded() throws Exception {
        MainActivity a = Device.start(true).get();
        // The payload carries the quest JSON, then # and the quest's name; decoding must store the
        // JSON as it was and the name on its own.
        Device.scan(a, questCode("k3y", QUEST + "#Лесной квест"));
        assertTrue(a.questMode);
        assertTrue(prefs().getBoolean("mode", false));
        assertEquals(QUEST, prefs().getString("quest", ""));
        assertEquals("Лесной квест", prefs().getString("questname", ""));
        assertEquals(2, a.questList.size());
        assertEquals(55.001, a.questList.get(1).latitude, 0);

        // A stored one-step quest reads back.
        a.questList.remove(1);
        // Round-trips a one-step list through questsToJson and loadQuests, so a single-element
        // array must read back too.
        a.loadQuests(a.questsToJson(a.questList));
        assertEquals("К дубу", a.questList.get(0).startMessage);
    }

    @Test
    public void questStepIsMarkedWithin20MetresAndTheTargetMovesOn() {
        MainActivity a = Device.start(true).get();
        Device.scan(a, questCode("k3y", QUEST + "#Лесной квест"));
        Device.fix(55.00005, 37.00005);
        click(a, R.id.modebuttons);
        Device.heading(0);
        assertEquals(55.0001, a.targetLatitude, 0);
        // From 55.00005, 37.00005 the first step is about 5.6 m north and 3.2 m east, about 6.4 m,
        // shown in whole metres as 6 m.
        assertEquals("6 m.", text(a, R.id.distance));

        click(a, R.id.modebuttons);
        Device.heading(0);
        click(a, R.id.redbutton);
        assertEquals("Переключитесь в режим детектора", ShadowToast.getTextOfLatestToast());
        click(a, R.id.modebuttons);
        Device.heading(0);
        click(a, R.id.redbutton);
        // Within 20 m and in detector mode the step is marked done.
        assertTrue(a.questList.get(0).checked);

        Device.heading(0);
        // The next heading moves the target to the first step still open; from the fix that step
        // is about 122 m off, so the button refuses and it stays open.
        assertEquals(55.001, a.targetLatitude, 0);
        click(a, R.id.redbutton);
        assertEquals("Вы не достигли точки", ShadowToast.getTextOfLatestToast());
        assertFalse(a.questList.get(1).checked);

        // The marked step is read back from prefs by the next screen and shown done in the list.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(next.questList.get(0).checked);
        assertFalse(next.questList.get(1).checked);
        click(next, R.id.missions);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View first = row(dialog, 0);
        // A done step's row shows its end message, with its start line in green.
        assertEquals("2. Дуб найден", rowText(first, R.id.endmessage));
        assertEquals(Color.parseColor("#00ff00"), ((TextView) first.findViewById(R.id.startmessage)).getCurrentTextColor());
        View second = row(dialog, 1);
        assertEquals("1. К реке", rowText(second, R.id.startmessage));
        assertEquals(HIDDEN, rowText(second, R.id.endmessage));
        assertEquals(Color.WHITE, ((TextView) second.findViewById(R.id.startmessage)).getCurrentTextColor());

        // The green row, recycled for the open step, is drawn white again.
        ListView list = dialog.findViewById(R.id.quests);
        // Passing the green row as convert view checks that the adapter sets the colour for every
        // row, not just for done ones.
        View recycled = list.getAdapter().getView(1, first, list);
        assertEquals(Color.WHITE, ((TextView) recycled.findViewById(R.id.endmessage)).getCurrentTextColor());
    }

    @Test
    public void missionsListHidesStepsNotReachedAndCloses() {
        MainActivity a = Device.start(true).get();
        click(a, R.id.missions);
        assertEquals("Нет активных квестов", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The quest is stored after the screen started, so the list is read on each click, not
        // only at start.
        prefs().edit().putString("quest", QUEST).commit();
        click(a, R.id.missions);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        View first = row(dialog, 0);
        assertEquals("Этап 1", rowText(first, R.id.movenom));
        assertEquals("1. К дубу", rowText(first, R.id.startmessage));
        assertEquals(HIDDEN, rowText(first, R.id.endmessage));
        View second = row(dialog, 1);
        assertEquals("Этап 2", rowText(second, R.id.movenom));
        // A step after the first open one keeps even its start message hidden, while the first
        // open step shows its start and hides its end.
        assertEquals("1. Информация скрыта", rowText(second, R.id.startmessage));
        assertEquals(HIDDEN, rowText(second, R.id.endmessage));

        dialog.findViewById(R.id.dismiss).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void longPressSpendsOneItemButNeverGoesBelowZero() {
        prefs().edit().putInt("flower", 1).putInt("shar", 2).putInt("dusha", 3).putInt("moonlite", 4).commit();
        MainActivity a = Device.start(true).get();
        // flower is pressed twice: 1 goes to 0 and then stays at 0; pust was never stored, counts
        // as 0 and is never written, so its key stays absent.
        for (int item : new int[] {R.id.flower, R.id.shar, R.id.dusha, R.id.moonlight, R.id.pustishka, R.id.flower}) {
            a.findViewById(item).performLongClick();
        }
        assertEquals("x0 x1 x2 x3 x0", counters(a));
        assertEquals(0, prefs().getInt("flower", -1));
        assertEquals(3, prefs().getInt("moonlite", -1));
        assertEquals(-1, prefs().getInt("pust", -1));
    }

    @Test
    public void backRestartsTheScreen() {
        MainActivity a = Device.start(true).get();
        // Back does not simply close: the screen finishes and starts a new copy of itself.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void pauseStopsTheCompassAndLocationAndResumeStartsThemAgain() {
        ActivityController<MainActivity> controller = Device.start(true);
        MainActivity a = controller.get();
        controller.pause();
        assertFalse(shadowOf(Device.sensors()).hasListener(a));
        assertTrue(shadowOf(Device.locations()).getLocationUpdateListeners().isEmpty());
        controller.resume();
        assertTrue(shadowOf(Device.sensors()).hasListener(a));
        assertTrue(shadowOf(Device.locations()).getLocationUpdateListeners().contains(a.locationListener));
    }

    @Test
    public void distanceAndBearingFollowTheQuadrants() {
        MainActivity a = Device.start(true).get();
        // One degree of latitude is 111.19 km, which matches an Earth radius of 6371 km: 6371 × π
        // / 180 ≈ 111.19.
        assertEquals(111.19, a.distanceKm(55, 37, 56, 37), 0.01);
        assertEquals(0, a.distanceKm(55, 37, 55, 37), 0);
        float northEast = a.bearingTo(55, 37, 55.01, 37.01);
        float southEast = a.bearingTo(55, 37, 54.99, 37.01);
        float southWest = a.bearingTo(55, 37, 54.99, 36.99);
        float northWest = a.bearingTo(55, 37, 55.01, 36.99);
        // The quadrants mirror the north-east bearing; north-west comes out negative and
        // south-west above 180, so bearings are not folded into one range, and due north is
        // exactly 0.
        assertTrue(northEast > 0 && northEast < 90);
        assertEquals(180 - northEast, southEast, 0.1);
        assertEquals(180 + northEast, southWest, 0.1);
        assertEquals(-northEast, northWest, 0.1);
        assertEquals(0, a.bearingTo(55, 37, 56, 37), 0);
    }
}
