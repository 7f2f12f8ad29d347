/*
 * Runs as a JUnit test with no assertions, so it fails only if the screen throws, and its printout
 * is the whole result. Inputs go in the order Device needs: start first, then a fix, then a
 * heading; by the mirroring the tests check, heading 90 should print azimuth 270.
 */
package com.lormetia.beardetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host: opens the detector screen under Robolectric with location
 * granted, gives it one GPS fix and one compass heading, and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() {
        MainActivity screen = Device.start(true).get();
        Device.fix(55.7558, 37.6173);
        Device.heading(90);
        System.out.println("mode:     " + Device.text(screen, R.id.modeinfo));
        System.out.println("azimuth:  " + Device.text(screen, R.id.azimuth));
        System.out.println("distance: " + Device.text(screen, R.id.distance));
        System.out.println("flower " + Device.text(screen, R.id.flowerq) + ", shar " + Device.text(screen, R.id.sharq)
                + ", dusha " + Device.text(screen, R.id.dushaq) + ", moonlight " + Device.text(screen, R.id.moonq)
                + ", pustishka " + Device.text(screen, R.id.pustq));
    }
}
