/*
 * Click handler for reaching a quest point. In detector mode and within 20 of the point, it
 * reloads the quest list from the quest preference, marks the first unchecked step as done, and
 * saves the list back as JSON. Detector mode is checked before distance, so each refusal shows
 * only one toast. The distance is an int fixed at construction.
 */
package app.quest;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lormetia.beardetector.MainActivity;

import org.json.JSONException;

final public class QuestPointListener implements View.OnClickListener{
public final MainActivity activity;
public final int distance;
public QuestPointListener(MainActivity activity, int distance) {
    this.distance = distance;
    this.activity = activity;
}
@Override
public final void onClick(View v) {
    final MainActivity a = activity;
    String txt = "";

    if (a.targetActive==false) {
        txt = "Переключитесь в режим детектора";
        Toast.makeText(a.getApplicationContext(),txt, Toast.LENGTH_LONG).show();
        return;
    }
    // The bound is inclusive: a distance of 20 passes, while 21 is refused.
    if (distance>20) {
        txt = "Вы не достигли точки";
        Toast.makeText(a.getApplicationContext(),txt, Toast.LENGTH_LONG).show();
        return;
    }
    try {
        // A parse failure is only printed, and the loops below then work on whatever questList
        // holds.
        a.loadQuests(a.prefs.getString("quest", ""));
    } catch (JSONException e) {
        e.printStackTrace();
    }
    Log.d("mode","is questmode");
    Log.d("questsize",""+a.questList.size());
    Log.d("quest",a.prefs.getString("quest", ""));
    for (int qq = 0;qq<a.questList.size();qq++) {
        Log.d("isQuests", qq + ". " + a.questList.get(qq).checked);
    }
    // mark the first unfinished step as done and persist the list
    for (int qq = 0;qq<a.questList.size();qq++) {
        // Skipping checked steps keeps the steps in order. If steps 1 and 2 are done, step 3 is
        // marked and the loop stops; if all steps are done, nothing is written.
        if (a.questList.get(qq).checked)   continue;
        a.questList.get(qq).checked = true;
        try {
            String json = a.questsToJson(a.questList);
            Log.d("JSON",json);
            SharedPreferences.Editor editor = a.prefs.edit();
            editor.putString("quest",json);
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        break;
    }
}
}
