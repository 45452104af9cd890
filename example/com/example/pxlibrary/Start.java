package com.example.pxlibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * The start command: starts the server stand-in, launches GameActivity under Robolectric through the
 * manifest's Application, and does Unity's part: calls the GameActivity methods named on the command
 * line, in order, by name as a game script does, lets the looper run after each, and prints every
 * UnitySendMessage (the Unity stand-in prints them), the value a call returns ("< value") and what a
 * person would see then: each page the call started (launched, as Android would), each dialog's text
 * and the toast's text. Each argument is a method and its arguments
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
        private int dialogs;
        private int toasts;

        @Test
        public void run() throws Exception {
            // Android starts the library's init provider with the process; Robolectric only on demand.
            Robolectric.setupContentProvider(FacebookInitProvider.class);
            GameActivity activity = UnityHost.launch();
            UnityHost.runLooper();
            show();
            for (String call : System.getProperty("start.calls").split("\n")) {
                String[] parts = call.split("\\|", -1);
                String[] callArgs = new String[parts.length - 1];
                System.arraycopy(parts, 1, callArgs, 0, callArgs.length);
                System.out.println("> " + call);
                try {
                    Object value = UnityHost.call(activity, parts[0], callArgs);
                    if (value != null) {
                        System.out.println("< " + value);
                    }
                } catch (java.lang.reflect.InvocationTargetException e) {
                    System.out.println(parts[0] + " threw " + e.getCause());
                }
                UnityHost.runLooper();
                show();
            }
        }

        /** Launches the pages started since the last call, then prints them, new dialogs and the toast. */
        private void show() throws Exception {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                ComponentName page = intent.getComponent();
                if (page == null) {
                    System.out.println("opens " + intent.getAction() + " " + intent.getDataString());
                    continue;
                }
                System.out.println("page " + page.getClassName());
                Robolectric.buildActivity(Class.forName(page.getClassName()).asSubclass(Activity.class), intent).setup();
                UnityHost.runLooper();
            }
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (Dialog dialog : shown.subList(dialogs, shown.size())) {
                if (dialog.isShowing()) {
                    List<String> texts = new ArrayList<>();
                    addTexts(dialog.getWindow().getDecorView(), texts);
                    System.out.println("dialog " + dialog.getClass().getSimpleName() + " " + texts);
                }
            }
            dialogs = shown.size();
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast " + ShadowToast.getTextOfLatestToast());
            }
        }

        /** The texts of the shown text views (buttons too) under the view, in layout order. */
        private static void addTexts(View view, List<String> texts) {
            if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
                texts.add(((TextView) view).getText().toString());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    addTexts(((ViewGroup) view).getChildAt(i), texts);
                }
            }
        }
    }
}
