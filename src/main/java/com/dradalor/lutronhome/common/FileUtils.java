/*
 * Copies a given file into the app's internal files directory under the same name. The public
 * method opens a stream on the source and closes it in a finally block. It delegates to a private
 * copy that writes the bytes in 1024-byte chunks and removes a partly written target. closeStream
 * logs close errors instead of throwing them.
 */
package com.dradalor.lutronhome.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    private FileUtils() {
        // Empty constructor
    }

    /**
     * A null file returns null without touching storage; otherwise the target File is returned,
     * whether or not it was written.
     */
    public static File copyToInternalDirectory(Context context, File file) throws IOException {
        File copiedFile = null;
        if (file != null) {
            InputStream inputStream = new FileInputStream(file);
            try {
                copiedFile = FileUtils.copyToInternalDirectory(context, inputStream, file.getName());
            } finally {
                inputStream.close();
            }
        }
        return copiedFile;
    }

    private static File copyToInternalDirectory(Context context, InputStream inputStream,
            String fileName) throws IOException {
        // Create file to store the content to copy from input stream
        File internalDirectory = context.getFilesDir();
        // The target keeps the source's name, so two sources with the same name share one target.
        File file = new File(internalDirectory + File.separator, fileName);
        OutputStream outputStream = null;

        // An existing target is neither overwritten nor checked; it is returned as it is.
        if (!file.exists() && file.createNewFile()) {
            outputStream = new FileOutputStream(file);
            boolean copied = false;
            try {
                // Copy the content from InputStream to OutputStream.
                byte[] buffer = new byte[1024];
                int length = 0;
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
                copied = true;
            } finally {
                // Close FileOutputStream; a partly written file is not kept
                closeStream(outputStream);
                // If a read or write throws, copied stays false, the partial file is deleted, and
                // the exception still reaches the caller.
                if (!copied) {
                    file.delete();
                }
            }
        }
        return file;
    }

    private static void closeStream(OutputStream outputStream) {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                // A failing close is only logged, so it cannot replace an exception already thrown
                // by the copy.
                DebugLog.getInstance().logException(e);
            }
        }
    }
}
