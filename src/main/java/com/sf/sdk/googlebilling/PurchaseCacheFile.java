/*
 * Saves and loads small strings, one file per name, in a "Google" folder under the app's external
 * files directory, Base64-encoded through Base64Utils. Saving an empty or null value deletes the
 * file instead of writing it. Reading gives null when the file is missing or an IOException
 * occurs.
 */
package com.sf.sdk.googlebilling;

import android.text.TextUtils;

import com.sf.sdk.app.AppBootstrap;
import com.sf.sdk.util.Base64Utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public abstract class PurchaseCacheFile {
    public static void saveToFile(String name, String value) {
        File cacheFile = getCacheFile(name);
        if (TextUtils.isEmpty(value)) {
            if (cacheFile.exists()) {
                cacheFile.delete();
                return;
            }
            return;
        }
        try {
            String encodeUtf8 = Base64Utils.encodeUtf8(value);
            // FileWriter truncates the file, so each save replaces the whole content.
            BufferedWriter bw = new BufferedWriter(new FileWriter(cacheFile));
            bw.write(encodeUtf8, 0, encodeUtf8.length());
            bw.flush();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String readFromFile(String name) {
        File cacheFile = getCacheFile(name);
        if (cacheFile.exists() && cacheFile.isFile()) {
            try {
                StringBuilder stringBuilder = new StringBuilder();
                BufferedReader br = new BufferedReader(new FileReader(cacheFile));
                // Lines are joined with no separator before decoding, so line breaks in the stored
                // text are dropped.
                while (true) {
                    String readLine = br.readLine();
                    if (readLine != null) {
                        stringBuilder.append(readLine);
                    } else {
                        br.close();
                        // Decoding reverses the Base64 encoding applied in saveToFile.
                        return Base64Utils.decodeToString(stringBuilder.toString());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static File getCacheFile(String name) {
        return new File(AppBootstrap.getApplication().getExternalFilesDir("Google"), name);
    }
}
