// Stand-in for the compat permission check (a library class under a compiled name that no
// registry serves): the permission's state, asked of the context itself.
package y;

import android.content.Context;

public class a_2 {
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
