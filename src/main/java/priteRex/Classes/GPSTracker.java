package priteRex.Classes;

import android.content.Context;

/**
 * The app's name for the geo SDK's location helper.
 */
public class GPSTracker extends com.zenrenor.digitalelementsdk.GPSTracker {

    public GPSTracker(Context context) {
        // Callers pass only a context; the second argument is always null.
        super(context, null);
    }
}
