/*
 * Checks that ErrorMessages replaces the message for known codes with fixed English texts and
 * passes the given message through for other codes.
 */
package com.sf.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.sf.sdk.app.AppBootstrap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ErrorMessagesTest {

    @Before
    public void setUp() {
        AppBootstrap.init((Application) RuntimeEnvironment.getApplication());
    }

    @Test
    public void knownCodesGiveTheirTextOverTheServerMessage() {
        // For a known code the server's message is ignored, whether it is text, null or empty. -3
        // and -4 are the client's own codes for no answer and a body that is not JSON.
        assertEquals("Incorrect verification code.", ErrorMessages.getErrorMessage(1009, "code mismatch"));
        assertEquals("Network request failed. Please check your connection and try again.",
                ErrorMessages.getErrorMessage(-3, null));
        assertEquals("Data error. Please try again later.", ErrorMessages.getErrorMessage(-4, "Value <html> is not JSON"));
        assertEquals("Payment is currently unavailable.", ErrorMessages.getErrorMessage(1013, ""));
        assertEquals("Payment canceled.", ErrorMessages.getErrorMessage(2005, "debug message"));
    }

    @Test
    public void otherCodesKeepTheGivenMessage() {
        // Codes with no text of their own return the given message as it is, so -5 with null gives
        // null.
        assertEquals("Initialization failed: boom", ErrorMessages.getErrorMessage(1, "Initialization failed: boom"));
        assertEquals("Cancellation under review", ErrorMessages.getErrorMessage(1019, "Cancellation under review"));
        assertNull(ErrorMessages.getErrorMessage(-5, null));
    }
}
