// Stand-in for the compat activity that MainActivity extends (a library class under a compiled
// name that no registry serves). It is a plain Activity; g.b() hands a back press on to the
// platform's own back handling.
package e;

import android.app.Activity;

public class h_2 extends Activity {

    public final BackDispatcher g = new BackDispatcher();

    public class BackDispatcher {
        public void b() {
            h_2.super.onBackPressed();
        }
    }
}
