/*
 * Reports free internal storage, and how much of its allowed Java heap the process has claimed.
 */
package com.dev.downloader.utils;

import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import com.dev.downloader.model.BaseModel;

import java.io.File;

public class StorageUtil {

    /**
     * A positive availableSpaceLeft on the model overrides the real query. Otherwise free space is
     * the data partition's available blocks times its block size, using the long getters from API
     * 18 and the int ones before that.
     */
    public static long getAvailableInternalMemorySize(BaseModel base) {
        if(base.availableSpaceLeft > 0){
            return base.availableSpaceLeft;
        }

        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize;
        long availableBlocks;
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = stat.getBlockSizeLong();
            availableBlocks = stat.getAvailableBlocksLong();
        } else {
            blockSize = stat.getBlockSize();
            availableBlocks = stat.getAvailableBlocks();
        }
        return availableBlocks * blockSize;
    }

    public static double getJavaHeapMemoryUsage() {

        Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memoryInfo);

        long heapMaxMem = getJavaHeapMaxMemory();
        long heapTotalMem = getJavaHeapTotalMemory();
        long heapFreeMem = getJavaHeapFreeMemory();

        // Ratio of heap the runtime has claimed to the most it may claim, logged at error level
        // from 0.7 up; for example, a 256 MB limit with 192 MB claimed gives 0.75.
        double r = heapTotalMem / (double)heapMaxMem;
        if(r >= 0.7) {
            LogUtil.e("haha", heapMaxMem + ", " + heapTotalMem + ", " + heapFreeMem);
        }else {
            LogUtil.w("haha", heapMaxMem + ", " + heapTotalMem + ", " + heapFreeMem);
        }
        return r;
    }

    public static long getJavaHeapFreeMemory(){
        return Runtime.getRuntime().freeMemory();
    }

    public static long getJavaHeapTotalMemory(){
        return Runtime.getRuntime().totalMemory();
    }

    public static long getJavaHeapMaxMemory(){
        return Runtime.getRuntime().maxMemory();
    }
}
