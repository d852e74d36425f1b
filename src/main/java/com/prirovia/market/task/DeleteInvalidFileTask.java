/*
 * Works on a background thread with no progress and no result; plain files in bundleDir and the
 * kept folder are left untouched.
 */
package com.prirovia.market.task;

import android.os.AsyncTask;

import com.prirovia.market.utils.FileUtil;

import java.io.File;

/**
 * Deletes, in the background, every bundle folder in bundleDir except keepName (the one in use).
 */
public class DeleteInvalidFileTask extends AsyncTask<Void, Void, Void> {

    private final String bundleDir;
    private final String keepName;

    public DeleteInvalidFileTask(String bundleDir, String keepName) {
        this.bundleDir = bundleDir;
        this.keepName = keepName;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        File[] files = new File(bundleDir).listFiles();
        // listFiles returns null when the folder is missing or unreadable, and that ends the task.
        if (files == null) {
            return null;
        }
        for (File file : files) {
            // Names are compared exactly, case included.
            if (file.isDirectory() && !file.getName().equals(keepName)) {
                FileUtil.deleteDirectory(file.getAbsolutePath());
            }
        }
        return null;
    }
}
