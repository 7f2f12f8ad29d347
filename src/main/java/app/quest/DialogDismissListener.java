/*
 * Click handler that dismisses the AlertDialog it was constructed with, whichever view it is
 * attached to.
 */
package app.quest;

import android.app.AlertDialog;
import android.view.View;

import com.lormetia.beardetector.MainActivity;

public class DialogDismissListener implements View.OnClickListener {
    public final AlertDialog dialog;

      public DialogDismissListener(MainActivity a, AlertDialog dialog) {
          this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
