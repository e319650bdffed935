package com.galnefen.fboapps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts the app in its host against the stand-in backend, prints the screen's texts and its side
 * menu, and writes target/screen.png (see README). Not one of the tests: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.backend();
        MainActivity activity = AppHost.start();
        // Three seconds of idling in 50 ms steps, about 60 rounds, so replies arrive before the
        // texts are read.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            AppHost.idle();
            Thread.sleep(50);
        }
        for (String text : AppHost.texts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
        // Every drawer item is cast to MenuListItem. Any other item type would throw
        // ClassCastException.
        android.widget.ListAdapter menu = ((android.widget.ListView) activity.findViewById(R.id.left_drawer)).getAdapter();
        for (int i = 0; i < menu.getCount(); i++) {
            System.out.println("Side menu: " + ((MenuListItem) menu.getItem(i)).getTitle());
        }
        // The path is relative to the working directory the test runs in.
        AppHost.screenshot(activity, new File("target/screen.png"));
        System.out.println("Screenshot: target/screen.png");
    }
}
