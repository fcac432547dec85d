/*
 * The start: launches MightActivity as Android does, under Robolectric, then plays the engine
 * from the script file named by the system property "script", one call a line ("#" comments),
 * printing each call's return value, each engine callback and the game's log. Left out of the default test run:
 *   mvn -q test -Dtest=GameRunner -Dscript=stubs/example.script
 */
package standin.engine;

import java.nio.file.Files;
import java.nio.file.Paths;

import jp.co.obnonix.Might.MightActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameRunner {
    @Test
    public void run() throws Throwable {
        ShadowLog.stream = System.out;
        ActivityController<MightActivity> game = Robolectric.buildActivity(MightActivity.class).setup();
        Host.activity = game.get();
        System.out.println("game started");
        String script = System.getProperty("script", "");
        if (!script.isEmpty()) {
            for (String line : Files.readAllLines(Paths.get(script))) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                System.out.println("= " + Host.play(line));
            }
        }
        game.pause().stop().destroy();
        System.out.println("game stopped");
    }
}
