/*
 * Provides one id per process, read once from a file on external storage and cached in a static
 * field. If reading fails for any reason, a random alphanumeric id is generated, used immediately
 * and written to that file on a low-priority background thread. Later runs get the same id when
 * that write succeeds.
 */
package com.ixneren.common.android;

import android.os.Environment;
import android.os.Process;

import com.ixneren.common.CharacterSet;
import com.ixneren.common.IoUtils;
import com.ixneren.common.RandomStrings;

/**
 * Stores a persistent id on external storage.
 * 
 */
public class IxnerenIdStore {
    private static String ixnerenId = null;
    private static final String TAG = IxnerenIdStore.class.getSimpleName();
    
    public static String getIxnerenId() {
        if (ixnerenId == null) {
            final String defaultId;
            String id = null;
            try {
                String path = getBackupPath();
                id = IoUtils.readFile(path);
            } catch (Throwable t) {
                AppLog.error(TAG, "Failed reading sid: ", t);
                // A final copy is kept because the anonymous thread below can only capture
                // effectively final locals.
                id = RandomStrings.randomString(CharacterSet.ALPHANUMERIC);
                defaultId = id;
                
                new Thread("write-sid") {
                    public void run() {
                        // Background priority keeps the file write from competing with the
                        // caller's thread.
                        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                        String path = null;
                        try {
                            path = getBackupPath();
                            IoUtils.writeFile(path, defaultId);
                        } catch (Throwable t) {
                            // A failed write is only logged, so the next process generates a new
                            // id.
                            AppLog.error("Can't write to path: " + path);
                        }
                    }
                    
                }.start();
            }
            
            // The cache is set whether the id was read or generated, so a read failure is not
            // retried within this process.
            ixnerenId = id;
        }
        return ixnerenId;
    }

    static String getBackupPath() {
        return IoUtils.joinPath(Environment.getExternalStorageDirectory().getAbsolutePath(), "ixneren_backup_id");
    }
}
