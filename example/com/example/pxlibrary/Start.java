package com.example.pxlibrary;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/**
 * The start command: starts the server stand-in, launches GameActivity under Robolectric through the
 * manifest's Application, and does Unity's part: calls the GameActivity methods named on the command
 * line, in order, by name as a game script does, lets the looper run after each, and prints every
 * UnitySendMessage (the Unity stand-in prints them). Each argument is a method and its arguments
 * separated by '|', e.g. {@code InitSDK Login "trackEvent|level_up|{\"level\":3}"}; none means InitSDK.
 */
public class Start {

    public static void main(String[] args) throws Exception {
        StandInServer server = StandInServer.start(StandInServer.DEFAULT_PORT);
        System.setProperty("start.calls", String.join("\n", args.length == 0 ? new String[] {"InitSDK"} : args));
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The run itself, inside Robolectric's Android. */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void run() throws Exception {
            GameActivity activity = UnityHost.launch();
            UnityHost.runLooper();
            for (String call : System.getProperty("start.calls").split("\n")) {
                String[] parts = call.split("\\|", -1);
                String[] callArgs = new String[parts.length - 1];
                System.arraycopy(parts, 1, callArgs, 0, callArgs.length);
                System.out.println("> " + call);
                try {
                    UnityHost.call(activity, parts[0], callArgs);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    System.out.println(parts[0] + " threw " + e.getCause());
                }
                UnityHost.runLooper();
            }
        }
    }
}
