/*
 * Deletes, in a background task, every listed path that still exists and logs each delete result.
 * Files already gone are skipped silently, and a failed delete is only logged, not retried or
 * reported. The task returns null and leaves its success, failure and cancel callbacks empty.
 */
package com.netease.ntunisdk.piclib.loader;

import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.piclib.thread.PriorityTask;

import java.io.File;
import java.util.List;

public class DeleteAbandonedMediaTask extends PriorityTask<Object> {
    private static final String TAG = DeleteAbandonedMediaTask.class.getSimpleName();

    private final List<String> abandonedFilePaths;

    public DeleteAbandonedMediaTask(List<String> abandonedFilePaths) {
        this.abandonedFilePaths = abandonedFilePaths;
    }

    @Override
    public Object doInBackground() throws Throwable {
        for (String filePath : abandonedFilePaths) {
            File file = new File(filePath);
            if (file.exists()) {
                boolean result = file.delete();
                UniSdkUtils.d(TAG, filePath + " delete result: " + result);
            }
        }
        return null;
    }

    @Override
    public void onSuccess(Object result) {

    }

    @Override
    public void onFailure(Throwable e) {

    }

    @Override
    public void onCancel() {

    }
}
