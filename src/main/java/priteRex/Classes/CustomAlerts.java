/*
 * Maps numeric alert ids to a fixed title and message and shows each as an AlertDialog with a
 * single OK button.
 */
package priteRex.Classes;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows the app's standard messages, one dialog per alert id.
 */
public class CustomAlerts {

    public void setAlert(Activity activity, int[] alertIds) {
        // Each known id gets its own dialog, so passing {7, 8} shows two dialogs stacked one over
        // the other.
        for (int alertId : alertIds) {
            String title;
            String message;
            switch (alertId) {
                case 0:
                    title = "Request Not Sent";
                    message = "We could not send your request. Please check your information and try again.";
                    break;
                case 3:
                    title = "My List Is Empty";
                    message = "To add franchises, please perform a search and select the franchises of your interest.";
                    break;
                case 7:
                    title = "Make A Selection";
                    message = "Please select at least one franchise to request information.";
                    break;
                case 8:
                    title = "My List Is Full";
                    message = "My List holds up to 10 franchises. Please remove one before adding another.";
                    break;
                case 17:
                    title = "No Results";
                    message = "No franchises matched all of your choices, so your search was widened.";
                    break;
                default:
                    // An id without a case, such as 1, shows nothing and the loop moves on to the
                    // next id.
                    continue;
            }
            // A dialog cannot be shown while the activity is finishing.
            if (!activity.isFinishing()) {
                // OK has a null listener, so pressing it only dismisses the dialog.
                new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
            }
        }
    }
}
