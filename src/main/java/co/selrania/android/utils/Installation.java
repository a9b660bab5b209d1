package co.selrania.android.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * A random id made on first use and kept in a file of the app, so it stays the same until the app
 * is reinstalled or its data is cleared.
 */
public final class Installation {

    private static final String INSTALLATION = "INSTALLATION";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static String sId;

    private Installation() {
    }

    @NonNull
    public static synchronized String id(@NonNull Context context) {
        if (sId == null) {
            File file = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!file.exists()) {
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(UUID.randomUUID().toString().getBytes(UTF_8));
                    } finally {
                        out.close();
                    }
                }
                RandomAccessFile in = new RandomAccessFile(file, "r");
                try {
                    byte[] bytes = new byte[(int) in.length()];
                    in.readFully(bytes);
                    sId = new String(bytes, UTF_8);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return sId;
    }
}
