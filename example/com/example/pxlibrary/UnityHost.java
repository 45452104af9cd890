package com.example.pxlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Unity's part of a run, for the start command and the tests: launches GameActivity as Android
 * would (through the manifest's Application), calls its methods by name as a game script does, lets
 * the main looper and the SDK's background work run, and reads back every UnitySendMessage.
 */
public final class UnityHost {

    private UnityHost() {
    }

    public static GameActivity launch() {
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /**
     * Calls the method of that name whose parameters take the given strings (as text, int or
     * boolean), as Unity's AndroidJavaObject.Call does; the methods may be private.
     */
    public static Object call(GameActivity activity, String name, String... args) throws Exception {
        for (Method method : GameActivity.class.getDeclaredMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != args.length) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[args.length];
            boolean fits = true;
            for (int i = 0; i < args.length && fits; i++) {
                if (types[i] == String.class) {
                    values[i] = args[i];
                } else if (types[i] == int.class) {
                    values[i] = Integer.parseInt(args[i]);
                } else if (types[i] == boolean.class) {
                    values[i] = Boolean.parseBoolean(args[i]);
                } else {
                    fits = false;
                }
            }
            if (fits) {
                method.setAccessible(true);
                return method.invoke(activity, values);
            }
        }
        throw new NoSuchMethodException("GameActivity." + name + " with " + args.length + " text arguments");
    }

    /**
     * Runs the main looper, moving its clock on by 100 ms a turn, until neither it nor the SDK's
     * requests (which post their results to it) have had anything to do for a second, or 30 seconds
     * have passed.
     */
    public static void runLooper() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 30_000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
            if (!looper.isIdle()) {
                quietSince = System.currentTimeMillis();
            }
            looper.idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Every UnitySendMessage so far, as "object.method message". */
    public static List<String> messages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
