/*
 * Assigns each download task a mirror index per host. It does this for every host unit in the
 * config that has items and a positive validCnt, and only for tasks whose target URL contains the
 * host key and whose index is still below zero. distribute splits a group's tasks among mirrors in
 * proportion to item scores, largest tasks first, and then splits large files for patch downloads.
 * distribute4Append places newly appended files by a CRC32 hash of each file, so the same hash
 * string maps to the same mirror. Both pass per-mirror counts to the CDN statistics when those
 * exist.
 */
package com.dev.downloader.utils;

import com.dev.downloader.constant.MultiRangeState;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.ConfigModel3;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.model.ReportInfo;
import com.dev.downloader.task.ClientMergeItemTask;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

public class PlMirrorDistribution5 {

    /**
     * Returns without change when the config or its host entry is null. The split pass runs only
     * after every unit has been processed, and only on files strictly larger than fileSplit.limit.
     */
    public static void distribute(GroupTask holder){
        com.dev.downloader.model.ConfigModel3 configModel3 = holder.base.config;
        if(configModel3 == null){
            return;
        }
        ConfigModel3.HostEntry hostEntry = configModel3.hostEntry;
        if(hostEntry == null){
            return;
        }
        ReportInfo reportInfo = holder.reportInfo;
        List<ItemTask> itemTasks = holder.itemTasks;
        for (Map.Entry<String, ConfigModel3.HostEntry.Unit> e : hostEntry.unitsMap.entrySet()) {
            String hostKey = e.getKey();
            ConfigModel3.HostEntry.Unit unit = e.getValue();
            if (unit.items == null || unit.validCnt <= 0) {
                continue;
            }
            process(itemTasks, unit.items, hostKey, reportInfo);
        }

        if(holder.base.isPatchType()){
            for(ItemTask it : itemTasks) {
                long length = it.downFile.size();
                if(length > configModel3.fileSplit.limit) {
                    it.split(length);
                }
            }
        }
    }

    /**
     * Only list-type or patch-type models take part. Unlike distribute, this works on bare
     * DownFile objects, with no parent/child grouping and no splitting.
     */
    public static void distribute4Append(BaseModel base, ReportInfo reportInfo, List<DownFile> newFiles){
        ConfigModel3 configModel3 = base.config;
        if(configModel3 == null){
            return;
        }
        if(! (base.isListType() || base.isPatchType()) ){
            return;
        }
        if(configModel3.hostEntry == null || configModel3.hostEntry.unitsMap == null) {
            return;
        }
        for (Map.Entry<String, ConfigModel3.HostEntry.Unit> e : configModel3.hostEntry.unitsMap.entrySet()) {
            String hostKey = e.getKey();
            ConfigModel3.HostEntry.Unit unit = e.getValue();
            if (unit.items == null || unit.validCnt <= 0) {
                continue;
            }
            process4Append(newFiles, unit, hostKey, reportInfo);
        }
    }

    private static void process4Append(List<DownFile> itemTasks, ConfigModel3.HostEntry.Unit unit,
                                       String hostKey,ReportInfo reportInfo) {
        ConfigModel3.HostEntry.Item[] items = unit.items;
        if(items == null || items.length == 0) {
            return;
        }

        LinkedList<DownFile> targetTasks = new LinkedList<>();

        for(DownFile df : itemTasks) {
            if(! df.targeturl.contains(hostKey) ) {
                // 只分配匹配host的任务
                continue;
            }
            if(df.getMirrorIndex() >= 0){
                // 已经分配过的，不再重新分配
                continue;
            }
            targetTasks.add(df);
        }

        if(targetTasks.isEmpty()){
            return;
        }

        // The score total is the modulus for the hash, so a total of zero or less leaves every
        // file unassigned.
        int sum = 0;
        for(ConfigModel3.HostEntry.Item it : items) {
            sum += it.score;
        }
        if(sum <= 0){
            return;
        }

        int[] counts = new int[items.length];
        Arrays.fill(counts, 0);


        CRC32 crc32 = new CRC32();
        for (DownFile it : targetTasks) {
            crc32.reset();
            String hashPath = it.string4Hash();
            crc32.update(hashPath.getBytes());
            // CRC32 yields an unsigned 32-bit value held in a long, so p falls in 0 to sum-1; for
            // example, a CRC of 1000 with sum 7 gives p = 6.
            long fo = crc32.getValue();
            long p = (int) (Math.abs(fo) % sum);
            short ras = 0;
            // The file gets the first index si whose stairs entry is greater than p; for example,
            // stairs {3, 5, 10} with p = 4 gives index 1. If no entry exceeds p, the file keeps
            // its negative index and is not counted.
            for(int si=0; si < unit.stairs.length; ++si, ras=(short)si) {
                if(p < unit.stairs[si]) {
                    ras = (short)si;
                    it.setMirrorIndex( ras);
                    ++counts[si];
                    break;
                }
            }
        }


        // The counts reported here come from the hash results, not from a score-based quota.
        if(reportInfo != null && reportInfo.cdnStatistics != null){
            reportInfo.cdnStatistics.markCount(items, counts);
        }
        targetTasks.clear();

    }


    /**
     * Quota-based assignment: each mirror's share of the eligible tasks is worked out from the
     * scores first, then tasks are handed out largest first.
     */
    private static void process(List<ItemTask> itemTasks, ConfigModel3.HostEntry.Item[] items, String hostKey,ReportInfo reportInfo) {
        if(items == null || items.length == 0) {
            return;
        }

        LinkedList<ItemTask> targetTasks = new LinkedList<>();

        for(ItemTask it : itemTasks) {
            if(MultiRangeState.Child == it.multiRangeState){
                // parent已经分片的，只分配父，子不参与计算
                continue;
            }
            if(! it.downFile.targeturl.contains(hostKey) ) {
                // 只分配匹配host的任务
                continue;
            }
            if(it.downFile.getMirrorIndex() >= 0){
                // 已经分配过的，不再重新分配
                continue;
            }
            targetTasks.add(it);
        }

        if(targetTasks.isEmpty()){
            return;
        }

        int sum = 0;
        for(ConfigModel3.HostEntry.Item it : items) {
            sum += it.score;
        }
        if(sum <= 0){
            return;
        }

        int[] counts = new int[items.length];
        int total = targetTasks.size();
        int remain = total;

        for (int ii = 0; ii != counts.length; ++ii) {
            // Each share is total*score/sum rounded, capped at what is left. For example, total 10
            // with scores 3, 2 and 5 gives shares 3, 2 and 5, leaving remain at 0.
            counts[ii] = Math.min((int) Math.round((double) total * items[ii].score / sum), remain);
            // A mirror whose rounded share is zero still gets one task while any remain. For
            // example, total 3 with scores 1 and 99 gives 1 (forced) and then min(3, 2) = 2.
            if(counts[ii]<=0 && remain > 0){
                counts[ii] = 1;
            }
            remain -= counts[ii];
        }

        // The reported counts are these planned shares, taken before the assignment loops below
        // decrement them.
        if(reportInfo != null && reportInfo.cdnStatistics != null){
            reportInfo.cdnStatistics.markCount(items, counts);
        }

        // Sorting by size descending means the lowest mirror indices take the largest files.
        Collections.sort(targetTasks, new Comparator<ItemTask>() {
            @Override
            public int compare(ItemTask o1, ItemTask o2) {
                return sizeOf(o2) == sizeOf(o1) ? 0 : sizeOf(o2) > sizeOf(o1) ? 1 : -1;
            }
        });

        // 如果只有一个文件，剩余任务分配到第一个镜像
        boolean norFlag = 1 == targetTasks.size();
        // Every mirror except the last takes tasks from the head of the list, and each task is
        // removed once assigned; mirror 0 is skipped when its share is zero. A parent's index is
        // copied to its child tasks, since children were left out of targetTasks.
        for (int ff = counts[0] > 0 ? 0 : 1; ff < counts.length-1; ++ff) {
            Iterator<ItemTask> ite = targetTasks.iterator();
            while (ite.hasNext()) {
                ItemTask item = ite.next();
                short mirrorIndex = (short) ff;
                item.downFile.setMirrorIndex( mirrorIndex);
                if (MultiRangeState.Parent == item.multiRangeState) {
                    for(ItemTask mc : item.multiChildTasks){
                        mc.downFile.setMirrorIndex(mirrorIndex);
                    }
                }

                --counts[ff];
                ite.remove();
                if (counts[ff] <= 0) {
                    break;
                }
            }
        }

        // Whatever is left has no index yet and goes to the last mirror, so rounding shortfalls
        // end up there. When exactly one task was eligible at the start, it goes to mirror 0
        // instead.
        for(ItemTask it : targetTasks){
            if(it.downFile.getMirrorIndex() >= 0){
                continue;
            }
            int mirrorIndex = norFlag ? 0 : counts.length-1;
            it.downFile.setMirrorIndex((short) mirrorIndex);
            if (MultiRangeState.Parent == it.multiRangeState) {
                for(ItemTask mc : it.multiChildTasks){
                    mc.downFile.setMirrorIndex((short) mirrorIndex);
                }
            }
        }
        targetTasks.clear();

    }


    /**
     * Size used for ordering: a ClientMergeItemTask is ranked by its taskSize, and any other task
     * by its file's size.
     */
    private static long sizeOf(ItemTask it){
        if(it instanceof ClientMergeItemTask) {
            return ((ClientMergeItemTask) it).taskSize;
        }else {
            return it.downFile.size();
        }
    }


}
