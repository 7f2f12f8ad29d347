// Stand-in for the compat permission request (a library class under a compiled name that no
// registry serves): asks the activity for the permissions under the request code.
package x;

import android.app.Activity;

public class a_2 {
    public static void c(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
