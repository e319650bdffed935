/*
 * Covers the version check made when the app starts. A newer version from the backend must bring
 * up an update dialog whose button opens the store page, and a reply that is not JSON must lead to
 * exactly one request.
 */
package com.galnefen.fboapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** At start the app asks the stand-in's version.php whether a newer version exists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VersionJobTest {

    @Test
    public void aNewerVersionShowsTheUpdateDialogWhoseButtonOpensTheStorePage() {
        AppHost.backend();
        // Set after backend() and before the activity starts, so the first check already sees 4.5.
        backend.Backend.setNewestVersion("4.5");
        MainActivity activity = AppHost.startReturning();

        AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(dialog).getMessage().toString().isEmpty());
        assertEquals("Update", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        AppHost.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        // Tapping Update is expected to record an ACTION_VIEW intent for the market URL rather
        // than open anything.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.galnefen.smallBusinessStartup", store.getDataString());
    }

    @Test
    public void aVersionReplyThatIsNotJsonIsAskedForOnlyOnce() {
        AppHost.backend();
        backend.Backend.garble("version.php");
        AppHost.startReturning();

        // The looper keeps running until a two-second deadline passes, giving any retry time to
        // happen and be counted before hits must equal exactly 1.
        long end = System.currentTimeMillis() + 2000;
        AppHost.idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(1, backend.Backend.hits("version.php"));
    }
}
