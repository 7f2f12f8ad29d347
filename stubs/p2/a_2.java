// Stand-in for the barcode scan integrator (a library class under a compiled name that no
// registry serves): the launching activity, the scan extras, the wanted formats (null for any)
// and the capture activity's class (null until set). ScanLauncherListener builds the intent.
// The served library's IntentIntegrator keeps these private under other names, and it does not
// load without androidx.fragment, which no registry here serves, so it cannot serve.
package p2;

import android.app.Activity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class a_2 {
    public final Activity a;
    public final Map<String, Object> b = new HashMap<>();
    public Collection<String> c;
    public Class<?> d;

    public a_2(Activity activity) {
        this.a = activity;
    }
}
