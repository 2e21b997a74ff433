/*
 * Reads an app-private file into one string, and looks up a file's MIME type from the extension of
 * its file URI.
 */
package com.tordabex.util;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import timber.log.Timber;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {

    /**
     * Read internal file to String
     *
     * @param context  context used to open the file
     * @param fileName name of file which will be read
     * @return String representation of file content
     */
    public static String readInternalFile(Context context, String fileName) {
        // Any IOException, including a missing file, is logged and the result is an empty string.
        // readLine drops line terminators and the lines are joined without separators, so a file
        // holding "a\nb" returns "ab".
        String ret = "";

        try {
            FileInputStream inputStream = context.openFileInput(fileName);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (IOException e) {
            Timber.e(e);
        }

        return ret;
    }

    /**
     * The extension is read from the URI string. If the file has no extension, or the extension is
     * unknown to MimeTypeMap, the result is null.
     */
    public static String getMimeType(File file) {
        Uri fileUri = Uri.fromFile(file);
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());

        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
    }
}
