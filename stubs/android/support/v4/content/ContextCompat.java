// Stand-in for the support library's ContextCompat: the framework's Context does the work.
package android.support.v4.content;

import android.content.Context;

import java.io.File;

public class ContextCompat {
    public static File[] getExternalFilesDirs(Context context, String type) { return context.getExternalFilesDirs(type); }
}
