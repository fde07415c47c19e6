package com.solritra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README): the server replacement on a loopback port and the app launched
 * from its launcher activity. Prints the texts of the screen it shows and saves target/start.png.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        LaunchedApp app = LaunchedApp.launch();
        System.out.println("Screen: " + app.top().getClass().getSimpleName());
        for (String text : app.visibleTexts()) {
            System.out.println("  " + text);
        }
        app.savePicture("target/start.png");
        System.out.println("Picture: target/start.png");
    }
}
