/*
 * A fixed text request body that is encoded with its charset when written and advertises that
 * charset in its Content-Type.
 */
package com.sf.sdk.body;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public abstract class StringBody implements HttpBody {

    private String content;
    private Charset charset;
    private String contentType;

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        // Encodes the text again on every call and flushes, so the bytes reach the stream before
        // the method returns.
        byte[] bytes = content.getBytes(charset);
        outputStream.write(bytes);
        outputStream.flush();
    }

    /**
     * Null content is rejected. A null charset becomes UTF-8 and a null type becomes text/plain,
     * so (text, null, null) gives "text/plain; charset=UTF-8". An unknown charset name makes
     * Charset.forName throw.
     */
    public StringBody(String content, String mimeType, String charsetName) {
        if (content == null) {
            throw new IllegalArgumentException("content may not be null");
        }

        this.content = content;
        this.charset = Charset.forName(charsetName != null ? charsetName : "UTF-8");
        this.contentType = (mimeType != null ? mimeType : "text/plain") + "; charset=" + this.charset.name();
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return this.content;
    }
}
