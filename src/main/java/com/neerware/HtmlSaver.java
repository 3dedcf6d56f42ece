/*
 * Writes page HTML as UTF-8 into a private app file named after the device ID, replacing any
 * earlier file of that name.
 */
package com.neerware;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the last login page read, in the app's files as "<deviceId>.html".
 */
public class HtmlSaver {

    public static void saveHtml(Context context, String html, String deviceId) {
        try (FileOutputStream out = context.openFileOutput(deviceId + ".html", Context.MODE_PRIVATE)) {
            out.write(html.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A write failure is only printed, and the caller is not told.
            e.printStackTrace();
        }
    }
}
