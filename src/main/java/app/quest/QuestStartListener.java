/*
 * Click handler that opens the quest dialog from the JSON stored under quest in the activity's
 * preferences. When that entry is missing or empty, it shows a toast saying there are no active
 * quests instead.
 */
package app.quest;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lormetia.beardetector.MainActivity;

import org.json.JSONException;

public class QuestStartListener implements View.OnClickListener {

    public final MainActivity activity;
    public QuestStartListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onClick(View v) {

        SharedPreferences prefs = this.activity.prefs;

        String questJson = prefs.getString("quest","");
        Log.d("Quests",questJson);
        // A missing preference comes back as the empty default, so both cases stop here. JSON
        // errors raised while building the dialog are only printed.
        if (questJson.length()==0) {
            Toast.makeText(this.activity.getApplicationContext(),"Нет активных квестов",Toast.LENGTH_LONG).show();
            return;
        }
        try {
            this.activity.showQuestDialog(questJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
