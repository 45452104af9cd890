/*
 * Covers three ways a game shows content. OpenWebView starts a WebViewPage that loads the URL
 * under the given title. openBrowser starts an ACTION_VIEW intent for the URL. ShowDialog shows an
 * AlertDialog whose buttons send a message to the named object and method. None of these tests
 * uses the server, so the class does not extend ServerJobsTest.
 */
package com.example.pxlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sf.sdk.core.R;
import com.sf.sdk.core.SdkPlatform;
import com.sf.sdk.ui.activity.WebViewPage;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * GameActivity's OpenWebView and ShowDialog, and the platform's openBrowser, as a game calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class WebDialogJobsTest {

    @Test
    public void openWebViewLoadsTheUrlUnderItsTitleAndBackCloses() throws Exception {
        // The WebView shadow only records the URL it is given, so nothing has to answer at that
        // address.
        GameActivity game = UnityHost.launch();
        UnityHost.call(game, "OpenWebView", "http://localhost:18090/notice", "Notice");
        WebViewPage page = Robolectric.buildActivity(WebViewPage.class, shadowOf(game).getNextStartedActivity())
                .setup().get();

        WebView web = page.findViewById(R.id.sf_webview_content);
        assertEquals("http://localhost:18090/notice", shadowOf(web).getLastLoadedUrl());
        assertEquals("Notice", ((TextView) page.findViewById(R.id.sf_webview_title)).getText().toString());
        // The back button finishes the page.
        page.findViewById(R.id.sf_webview_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void openBrowserOpensTheUrl() {
        UnityHost.launch();
        SdkPlatform.getInstance().openBrowser("http://localhost:18090/news");
        // openBrowser starts its intent through the application, so the intent is read from the
        // application's shadow.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://localhost:18090/news"), intent.getData());
    }

    @Test
    public void showDialogReportsEachButtonAndIsCancellableOnlyWhenAsked() throws Exception {
        GameActivity game = UnityHost.launch();
        // After the text and the two button labels come the method, the object that gets the
        // choice, and whether the dialog may be cancelled; "false" gives a dialog that cannot be
        // cancelled.
        UnityHost.call(game, "ShowDialog", "Quit?", "Yes", "No", "OnChoice", "Menu", "false");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The button's message is only recorded once the main looper is idled, so this is done
        // before the second dialog is shown.
        shadowOf(Looper.getMainLooper()).idle();

        UnityHost.call(game, "ShowDialog", "Quit?", "Yes", "No", "OnChoice", "Menu", "true");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // The positive button sends "left" and the negative one "right", each as Object.Method
        // followed by the word; the list must hold only these two messages, in click order.
        assertEquals(Arrays.asList("Menu.OnChoice left", "Menu.OnChoice right"), UnityHost.messages());
    }
}
