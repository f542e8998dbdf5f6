package com.taldavik.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts one flavour's Main on a local SQLite database kept in a folder between runs, logs in,
 * prints the texts of the screen it reaches and writes a PNG of it:
 *
 *   mvn -B test -Dtest=StartFlavour -Dflavour=pos [-Dstart.dir=DIR] [-Duser=Admin] [-Dpassword=]
 *
 * The folder (default target/start/FLAVOUR) keeps the app's databases and preferences; the PNG is
 * DIR/screen.png, on a phone screen of 411 x 891 dp. This is the host's part only: the program opens (or first creates) its database,
 * checks its licence and logs the user in by its own code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartFlavour {

    @Test
    public void start() throws Exception {
        String flavour = System.getProperty("flavour", "account");
        File keep = new File(System.getProperty("start.dir", "target/start/" + flavour));
        FlavourStart run = new FlavourStart(flavour);
        // Without -Duser or -Dpassword the defaults FlavourStart already holds are kept.
        run.user = System.getProperty("user", run.user);
        run.password = System.getProperty("password", run.password);

        // The folder is restored before the start, so the program finds the databases and
        // preferences of the last run and does not create them again.
        FlavourStart.restore(keep);
        run.start(60000);

        System.out.println("---- " + flavour + (run.isLoggedIn() ? ": logged in" : ": not logged in"));
        for (String text : run.texts())
            System.out.println(text);
        File png = new File(keep, "screen.png");
        run.writePng(png);
        System.out.println("---- screen: " + png.getAbsolutePath());

        run.controller.pause().stop().destroy();
        // Saved only after the activity is destroyed, so the folder holds the state left after the
        // program's own shutdown.
        FlavourStart.save(keep);
    }
}
