/*
 * Lazily created single instance. On its first call, getInstance calls init with the context,
 * package name and name, then builds the instance. Later calls return the stored instance and
 * ignore their arguments.
 */
package app.net;

import android.content.Context;

public class ContextHelper extends AbstractBase {
    public static ContextHelper instance;

    public ContextHelper() {
        super(0);
    }

    public static void init(Object[] args) {
        Context ctx = (Context) args[0];
        String pkgName = (String) args[1];
        String name = (String) args[2];
    }

    public static ContextHelper getInstance(Object[] args) {
        Context ctx = (Context) args[0];
        String pkgName = (String) args[1];
        String name = (String) args[2];

        if (instance == null) {
            init(new Object[]{ctx, pkgName, name});

            instance = new ContextHelper(0);
        }

        return instance;
    }

    public ContextHelper(int i) {
        super(0);
    }
}
