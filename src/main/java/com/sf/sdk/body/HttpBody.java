/*
 * Contract for an HTTP request body that writes itself to a stream and reports its text and
 * Content-Type value.
 */
package com.sf.sdk.body;

import java.io.IOException;
import java.io.OutputStream;

public interface HttpBody {
    void writeTo(OutputStream outputStream) throws IOException;
    String getContent();
    String getContentType();
}
