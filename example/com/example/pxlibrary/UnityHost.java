package com.example.pxlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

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
     * Runs the main looper until neither it nor the SDK's requests (which post their results to it)
     * have had anything to do for a second, or 60 seconds have passed. Once the requests have been
     * quiet for 100 ms, the looper's clock jumps to a task due within 20 seconds.
     */
    public static void runLooper() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 60_000;
        long busy = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            if (!looper.isIdle()) {
                looper.idle();
                busy = System.currentTimeMillis();
                continue;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            long quiet = System.currentTimeMillis() - busy;
            long due = looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
            if (quiet >= 100 && looper.getNextScheduledTaskTime().toMillis() > 0 && due <= 20_000) {
                looper.idleFor(Duration.ofMillis(Math.max(due, 0)));
                busy = System.currentTimeMillis();
            } else if (quiet >= 1000) {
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
