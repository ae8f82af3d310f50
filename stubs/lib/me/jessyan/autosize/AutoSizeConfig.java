// Stand-in for AndroidAutoSize's AutoSizeConfig (not served): nothing rescales the density here, so it
// keeps the system's initial display metrics; stop(Activity) puts an activity back on them.
package me.jessyan.autosize;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class AutoSizeConfig {
    private static AutoSizeConfig instance;

    private final float initDensity;
    private final int initDensityDpi;
    private final float initScaledDensity;

    private AutoSizeConfig() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        initDensity = metrics.density;
        initDensityDpi = metrics.densityDpi;
        initScaledDensity = metrics.scaledDensity;
    }

    public static synchronized AutoSizeConfig getInstance() {
        if (instance == null) {
            instance = new AutoSizeConfig();
        }
        return instance;
    }

    public float getInitDensity() {
        return initDensity;
    }

    public void stop(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        metrics.density = initDensity;
        metrics.densityDpi = initDensityDpi;
        metrics.scaledDensity = initScaledDensity;
    }
}
