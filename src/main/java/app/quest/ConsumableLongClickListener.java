/*
 * Long-press handler that uses up one consumable. itemType 0 takes one from the dusha count and
 * any other value takes one from pust, both stored in the activity's shared preferences. A count
 * is never lowered below zero, and the matching label is refreshed after the write.
 */
package app.quest;

import android.content.SharedPreferences;
import android.view.View;

import com.lormetia.beardetector.MainActivity;

final public class ConsumableLongClickListener implements View.OnLongClickListener {

    public final int itemType;
    public final MainActivity activity;
    public final SharedPreferences.Editor editor;

    public ConsumableLongClickListener(MainActivity activity, SharedPreferences.Editor editor, int itemType) {
          this.itemType = itemType;
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public boolean onLongClick(View v) {

        switch (itemType) {
            case 0:
                {
                    final MainActivity a = activity;
                    // apply updates the in-memory map at once, so reading back from prefs gives
                    // the lowered value. For example, 3 becomes 2 and the label shows x2.
                    int dushanum = a.prefs.getInt("dusha",0);
                    if (dushanum>0) {
                        dushanum--;
                        editor.putInt("dusha",dushanum);
                        editor.apply();
                        a.dushaText.setText("x"+a.prefs.getInt("dusha",0));
                    }
                }
                break;

            default:
                {
                final MainActivity a = activity;
                int num = a.prefs.getInt("pust",0);
                if (num>0) {
                    num--;
                    editor.putInt("pust",num);
                    editor.apply();
                    a.pustText.setText("x"+a.prefs.getInt("pust",0));
                }
            }
            break;
        }

        // Returning false leaves the long press unconsumed, so a click listener on the same view
        // may still fire.
        return false;
    }
}
