/*
 * The TV box of the start command (a stand-in for the box's launcher and remote control).
 * Robolectric is the Android host: it creates the manifest's application and launches the
 * launcher activity, with the stand-in server of stubs/ running. Remote-control key names come
 * from standard input, one a line (UP, DOWN, LEFT, RIGHT, OK, MENU, BACK, 0-9, and WAIT n to let
 * n seconds of the app's clock pass); after each the box prints what the screen shows.
 */
package stubs.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import stubs.server.StandInServer;

public final class TvBox {

    private TvBox() {
    }

    public static void main(String[] args) throws Exception {
        StandInServer.start();
        Result result = JUnitCore.runClasses(TvBoxSession.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
