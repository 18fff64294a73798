package com.evterio;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start, as the host does it: `mvn test -Dtest=StartApp` starts the launcher activity in Robolectric,
 * lets the splash delay pass, prints the screen then shown and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity shown = Screens.launch();
        System.out.println("Screen: " + shown.getClass().getName());
        for (String text : Screens.visibleTexts(shown)) {
            System.out.println("  " + text);
        }
        Screens.savePng(shown, new File("target/start.png"));
        System.out.println("Saved target/start.png");
    }
}
