package com.drabedex.android.guli.proguard;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies "guliguli6.dbb" from assets into the app's databases folder once. An existing file is
 * left untouched.
 */
public class DatabaseCopier {
    @SuppressLint("SdCardPath")
    public static void copyDatabaseFromAssets(Context context)
    {
        // This is the same folder DatabaseManager builds as APP_DIR plus "/databases".
        String dbPath = "/data/data/com.drabedex.android.guli/databases/";
        String dbFile = dbPath + "guliguli6." + "dbb";
        File dataDir = null;
        if (!(new File(dbFile).exists()))
        {
            dataDir = new File(dbPath);
            if (!(dataDir.exists())) {
                // mkdir creates only the last directory, so the app's data directory must already
                // exist.
                dataDir.mkdir();
            }
            try
            {
                InputStream input = context.getAssets().open("guliguli6." + "dbb");
                // The copy is written to a ".part" file and renamed once complete, so a failed
                // copy leaves no truncated file at dbFile and is tried again on the next call.
                OutputStream myOutput = new FileOutputStream(dbFile + ".part");
                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at the end of the stream. The loop also stops on a zero-length
                // read.
                while ((length = input.read(buffer)) > 0)
                {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();
                myOutput.close();
                input.close();
                new File(dbFile + ".part").renameTo(new File(dbFile));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
