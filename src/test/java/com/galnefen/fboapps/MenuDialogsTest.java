/*
 * Runs two side-menu entries through their dialogs against a reset backend. The newsletter signup
 * is confirmed first in the next dialog and then on the server. A stored recent search is rerun
 * from the My Activity list into the results screen.
 */
package com.galnefen.fboapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import priteRex.Classes.SearchHistoryClass;

/** The side menu's entries that open a dialog: Email Newsletter and My Activity / Recent Searches. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuDialogsTest {

    @Test
    public void theNewsletterDialogSignsTheEmailUp() throws Exception {
        AppHost.backend();
        MainActivity activity = AppHost.startReturning();
        AppHost.menu(activity, "Email Newsletter");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(android.R.id.custom).findFocus()).setText("pat@example.com");
        AppHost.click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        // The signup answer comes in a new dialog, so the wait is for the latest dialog to change.
        AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != ask);
        assertTrue(AppHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("You are now subscribed to the newsletter."));

        // Asks the backend directly to unsubscribe the same address. Its unsubscribed reply checks
        // the signup from the server's side.
        try (InputStream in = new URL(MainActivity.urlPrefix + "newsletter.php?email=pat@example.com&unsubscribe=y").openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("You have been unsubscribed."));
        }
    }

    @Test
    public void aRecentSearchRunsAgain() {
        AppHost.backend();
        MainActivity activity = AppHost.startReturning();
        // Stores one search (category 8, both levels 0, state CA) under a title and a date. The
        // title should come back as the results heading.
        new SearchHistoryClass(activity).setHistory("Pet Services - California - All Levels",
                "{\"selectedCatId\":\"8\",\"selectedMinValue\":\"0\",\"selectedMaxValue\":\"0\",\"selectedStateCode\":\"CA\"}", "01/02/2025");
        AppHost.menu(activity, "My Activity");
        // Item 0 is the only stored search.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ListView results = (ListView) activity.findViewById(R.id.resultsList);
        AppHost.idleUntil(() -> results.getAdapter() != null);
        assertEquals("Pet Services - California - All Levels", ((TextView) activity.findViewById(R.id.resultsTitle)).getText().toString());
        // On the backend's data, this search gives two results.
        assertEquals(2, results.getAdapter().getCount());
    }
}
