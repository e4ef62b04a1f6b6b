// Stand-in for the Android support library's android.support.v4.view.ViewConfigurationCompat:
// asks the platform ViewConfiguration whether the device has a hardware menu key.
package android.support.v4.view;

import android.view.ViewConfiguration;

public final class ViewConfigurationCompat {
    private ViewConfigurationCompat() {
    }

    public static boolean hasPermanentMenuKey(ViewConfiguration config) {
        return config.hasPermanentMenuKey();
    }
}
