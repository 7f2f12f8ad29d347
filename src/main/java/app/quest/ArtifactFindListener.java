/*
 * Handles a tap on the find button outside quest mode. When detector mode is on and the stored
 * distance is within the activity's minimumRadius, it picks one of five artifacts at random, adds
 * one to that artifact's count in the activity's shared preferences, names the find, and
 * relaunches MainActivity. Otherwise it only shows a toast saying why nothing was found. The
 * distance is final and set at construction, so each reading needs its own listener.
 */
package app.quest;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lormetia.beardetector.MainActivity;

import java.util.Random;

final public class ArtifactFindListener implements View.OnClickListener{
public final MainActivity activity;
public final double distance;
public ArtifactFindListener(MainActivity activity, double distance) {
    this.distance = distance;
    this.activity = activity;
}
@Override
public final void onClick(View v) {
    final MainActivity a = activity;
    Log.d("questmode", "Questmode is " +a.questMode);
    // In quest mode the tap is ignored entirely, with no toast.
    if (!a.questMode) {

        if (a.targetActive == false) {
            Toast.makeText(a.getApplicationContext(), "Переключитесь в режим детектора", Toast.LENGTH_LONG).show();
        }
        if (distance > a.minimumRadius && a.targetActive) {
            Toast.makeText(a.getApplicationContext(), "Cлишком далеко для поиска", Toast.LENGTH_LONG).show();
        }
        if (distance <= a.minimumRadius && a.targetActive) {
            Random random = new Random();
            // nextInt(5) yields 0 to 4, one value for each branch below, so exactly one counter
            // grows and txt is always set. For example, rn 2 raises moonlite from 0 to 1 on the
            // first find.
            int rn = random.nextInt(5);
            String txt = "";
            SharedPreferences.Editor editor = a.prefs.edit();
            if (rn == 0) {
                editor.putInt("shar", a.prefs.getInt("shar",0) + 1);
                txt = "Огненный шар";
            }
            if (rn == 1) {
                editor.putInt("dusha", a.prefs.getInt("dusha",0) + 1);
                txt = "Душа";
            }
            if (rn == 2) {
                editor.putInt("moonlite", a.prefs.getInt("moonlite",0) + 1);
                txt = "Лунный свет";
            }

            if (rn == 3) {
                editor.putInt("flower", a.prefs.getInt("flower",0) + 1);
                txt = "Каменный цветок";
            }
            if (rn == 4) {
                editor.putInt("pust", a.prefs.getInt("pust",0) + 1);
                txt = "Пустышка";
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the relaunched activity already sees the new count.
            editor.apply();
            a.showToast("Вы нашли артефакт " + txt);
            // Finishing and then starting MainActivity replaces the current screen with a fresh
            // instance.
            a.finish();
            a.startActivity(new Intent(a, MainActivity.class));
        }
    }
}
}
