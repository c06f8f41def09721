/*
 * Constants computed once at class load: flags for API levels 11, 16 and 19, the external storage
 * path, and the lengths of the og:image and og:video meta prefixes that fetchLinkInfo adds to skip
 * past each prefix.
 */
package unnamed;

import android.os.Build;
import android.os.Environment;

public class AppSettings {

    public static final boolean sdkAtLeast16 = Build.VERSION.SDK_INT >= 16;
    public static final boolean sdkAtLeast11 = Build.VERSION.SDK_INT >= 11;

    public static final String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
    public static final int imageTagLength = "<meta property=\"og:image\" content=\"".length();
    public static final int videoTagLength = "<meta property=\"og:video\" content=\"".length();
    public static final boolean sdkAtLeast19 = Build.VERSION.SDK_INT >= 19;
}
