/*
 * Click handler that switches the activity between detector mode and compass mode by inverting
 * targetActive, then updates the mode label and distance text to match. It refuses to switch until
 * a current latitude has been obtained.
 */
package app.quest;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lormetia.beardetector.MainActivity;
import com.lormetia.beardetector.R;

final public class ModeToggleListener implements View.OnClickListener {
    public final MainActivity activity;
    public ModeToggleListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public final void onClick(View view) {
        final MainActivity a = activity;
        // A latitude of exactly 0 is treated as no fix yet, so the toast asks the user to wait for
        // the coordinate search to finish.
        if (a.currentLatitude == 0) {
            Toast.makeText(a.getApplicationContext(),"Дождитесь окончания поиска координат", Toast.LENGTH_LONG).show();
            return;
        }
        a.targetActive = (!a.targetActive);
        if (a.targetActive) {
            TextView minfo = a.findViewById(R.id.modeinfo);
            // With no target longitude yet, detector mode shows a searching placeholder instead of
            // a distance.
            if (a.targetLongitude == 0) a.distanceText.setText("Поиск...");
            if (a.currentLatitude == 0 && a.targetLongitude > 0) a.distanceText.setText("Опр...");
            minfo.setText("Режим детектора");
        }
        if (!a.targetActive) {
            TextView minfo = a.findViewById(R.id.modeinfo);
            minfo.setText("Режим компаса");
            // Leaving detector mode clears that placeholder only when no target exists.
            if (a.targetLongitude == 0) a.distanceText.setText("");
        }
    }
}
