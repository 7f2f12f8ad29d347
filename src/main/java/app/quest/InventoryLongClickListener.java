/*
 * Long-press handler that removes one collected artifact. itemType 0 selects flower, 1 selects
 * shar, and any other value selects moonlite, each a count in the activity's shared preferences. A
 * count of zero or less is left as it is. After a decrement, the matching text view is reset to x
 * followed by the new count. It follows the same pattern as ConsumableLongClickListener, which
 * covers dusha and pust.
 */
package app.quest;

import android.content.SharedPreferences;
import android.view.View;

import com.lormetia.beardetector.MainActivity;

final public class InventoryLongClickListener implements View.OnLongClickListener {

    public final int itemType;
    public final MainActivity activity;
    public final SharedPreferences.Editor editor;

    public InventoryLongClickListener(MainActivity activity, SharedPreferences.Editor editor, int itemType) {
          this.itemType = itemType;
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public boolean onLongClick(View v) {

        // The default branch catches every itemType other than 0 and 1, so an unexpected value
        // such as 7 still decrements moonlite.
        switch (itemType) {
            case 0:
                {
                    final MainActivity a = activity;
                    int flowernum = a.prefs.getInt("flower",0);
                    if (flowernum>0) {
                        flowernum--;
                        editor.putInt("flower",flowernum);
                        // apply updates the in-memory preferences immediately, so the read below
                        // returns the lowered value. For example, 4 becomes 3 and the label shows
                        // x3.
                        editor.apply();
                        a.flowerText.setText("x"+a.prefs.getInt("flower",0));
                    }
                }
                break;
            case 1:
                {
                    final MainActivity a = activity;
                    int sharnum = a.prefs.getInt("shar",0);
                    if (sharnum>0) {
                        sharnum--;
                        editor.putInt("shar",sharnum);
                        editor.apply();
                        a.sharText.setText("x"+a.prefs.getInt("shar",0));
                    }
                }
                break;
            default:
                {
                    final MainActivity a = activity;
                    int moonnum = a.prefs.getInt("moonlite",0);
                    if (moonnum>0) {
                        moonnum--;
                        editor.putInt("moonlite",moonnum);
                        editor.apply();
                        a.moonText.setText("x"+a.prefs.getInt("moonlite",0));
                    }
                }
                break;
        }

        // false keeps the event unconsumed, so a click listener on the same view can still run
        // after the long press.
        return false;
    }
}
