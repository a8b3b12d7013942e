/*
 * Works out an item count, an item height and a bucket count from the screen width, keeping
 * separate cached results for landscape and portrait in static fields. getItemCount, getItemHeight
 * and getBucketCount each compute lazily by calling handleLandscape or handlePortrait, which fill
 * all three values for that orientation from getDisplayMetrics. getDisplayMetrics caches the pixel
 * size per orientation and handles metrics that still show the other orientation. reset zeroes
 * these caches so they are recomputed, but leaves MICRO_SIZE as it was.
 */
package com.netease.ntunisdk.piclib.utils;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.netease.ntunisdk.base.UniSdkUtils;

public class ScreenAdaptation {
    private static final String TAG = "ScreenAdaptation";
    /**
     * {width, height} in pixels, cached per orientation; a zero in either slot means not yet
     * measured.
     */
    private static final int[] landscapePixels = new int[]{0, 0};
    private static final int[] portraitPixels = new int[]{0, 0};
    private static int portraitItemCount = 0;
    private static int portraitItemHeight = 0;

    private static int landscapeItemCount = 0;
    private static int landscapeItemHeight = 0;

    private static int portraitBucketCount = 0;
    private static int landscapeBucketCount = 0;
    /**
     * Set once, by whichever of getItemHeight or getMicroSize runs first, and not cleared by
     * reset.
     */
    public static int MICRO_SIZE = 0;

    public static void reset() {
        landscapePixels[0] = 0;
        landscapePixels[1] = 0;
        portraitPixels[0] = 0;
        portraitPixels[1] = 0;

        portraitItemCount = 0;
        portraitItemHeight = 0;
        landscapeItemCount = 0;
        landscapeItemHeight = 0;
        portraitBucketCount = 0;
        landscapeBucketCount = 0;
    }

    public static int[] getDisplayMetrics(Resources resources) {
        int orientation = resources.getConfiguration().orientation;
        UniSdkUtils.d(TAG, "getDisplayMetrics -> orientation: " + orientation);
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            // If the orientation reports landscape but the metrics still equal the cached portrait
            // size, the swapped size is returned without caching: cached portrait 1080x2340 gives
            // {2340, 1080}. The landscape cache stays empty, so a later call measures again.
            if (landscapePixels[0] == 0
                    || landscapePixels[1] == 0) {
                int widthPixels = resources.getDisplayMetrics().widthPixels;
                int heightPixels = resources.getDisplayMetrics().heightPixels;
                if (widthPixels == portraitPixels[0]
                        && heightPixels == portraitPixels[1]) {
                    UniSdkUtils.d(TAG, "getDisplayMetrics -> landscape transform");
                    return new int[]{portraitPixels[1], portraitPixels[0]};
                } else {
                    landscapePixels[0] = widthPixels;
                    landscapePixels[1] = heightPixels;
                }
            }
            // The cached array itself is returned, not a copy, so a caller writing into it changes
            // the cache.
            return landscapePixels;
        } else {
            if (portraitPixels[0] == 0
                    || portraitPixels[1] == 0) {
                int widthPixels = resources.getDisplayMetrics().widthPixels;
                int heightPixels = resources.getDisplayMetrics().heightPixels;
                if (widthPixels == landscapePixels[0]
                        && heightPixels == landscapePixels[1]) {
                    UniSdkUtils.d(TAG, "getDisplayMetrics -> portrait transform");
                    return new int[]{landscapePixels[1], landscapePixels[0]};
                } else {
                    portraitPixels[0] = widthPixels;
                    portraitPixels[1] = heightPixels;
                }
            }
            return portraitPixels;
        }
    }

    public static int getItemCount(Resources resources) {
        int orientation = resources.getConfiguration().orientation;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            if (landscapeItemCount == 0) {
                handleLandscape(resources);
            }
            return landscapeItemCount;
        } else {
            if (portraitItemCount == 0) {
                handlePortrait(resources);
            }
            return portraitItemCount;
        }
    }

    public static int getItemHeight(Resources resources) {
        int itemHeight;
        int orientation = resources.getConfiguration().orientation;
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            if (landscapeItemHeight == 0) {
                handleLandscape(resources);
            }
            itemHeight = landscapeItemHeight;
        } else {
            if (portraitItemHeight == 0) {
                handlePortrait(resources);
            }
            itemHeight = portraitItemHeight;
        }
        // The first item height computed, in either orientation, becomes MICRO_SIZE unless
        // getMicroSize set it earlier.
        if (0 == MICRO_SIZE) {
            MICRO_SIZE = itemHeight;
        }
        return itemHeight;
    }

    public static int getMicroSize(Resources resources) {
        if (0 == MICRO_SIZE) {
            // Fallback of 80 density-independent pixels, for example 240 px at density 3.
            MICRO_SIZE = (int) (80 * resources.getDisplayMetrics().density);
        }
        return MICRO_SIZE;
    }

    /**
     * Here the orientation is passed in rather than read, yet handleLandscape and handlePortrait
     * still measure through getDisplayMetrics, which reads the current configuration.
     */
    public static int getBucketCount(Resources resources, int orientation) {
        if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
            if (landscapeBucketCount == 0) {
                handleLandscape(resources);
            }
            return landscapeBucketCount;
        } else {
            if (portraitBucketCount == 0) {
                handlePortrait(resources);
            }
            return portraitBucketCount;
        }
    }

    private static void handleLandscape(Resources resources) {
        int width = getDisplayMetrics(resources)[0];
        UniSdkUtils.d(TAG, "handleLandscape -> width: " + width);
        float density = resources.getDisplayMetrics().density;

        // Items target 100 dp each: count = width / 100 dp, at least 1, plus one more when the
        // leftover width shared over the items exceeds 25 dp. At density 3 and width 2340: p1 =
        // 300 and count = 7; the leftover gives 240 / 7 = 34, not above 75, so there are 7 items
        // of 2340 / 7 = 334 px.
        int p1 = (int) (density * 100);
        int p1t = (int) (density * 25);
        int itemCount = width / p1;
        itemCount = itemCount == 0 ? 1 : itemCount;
        if ((width % p1 / itemCount) > p1t) {
            itemCount++;
            landscapeItemHeight = width / itemCount;
            landscapeItemCount = itemCount;
        } else {
            landscapeItemHeight = width / itemCount;
            landscapeItemCount = itemCount;
        }

        // Buckets follow the same rule with 500 dp each and a 50 dp threshold. At density 3 and
        // width 2340: 2340 / 1500 = 1, and the leftover 840 / 1 exceeds 150, so the count becomes
        // 2.
        int p2 = (int) (density * 500);
        int p2t = (int) (density * 50);
        int cameraBucketCount = width / p2;
        cameraBucketCount = cameraBucketCount == 0 ? 1 : cameraBucketCount;
        if ((width % p2 / cameraBucketCount) > p2t) {
            cameraBucketCount++;
            landscapeBucketCount = cameraBucketCount;
        } else {
            landscapeBucketCount = cameraBucketCount;
        }
        UniSdkUtils.d(TAG, "handleLandscape -> landscapeItemHeight: " + landscapeItemHeight + "  ; landscapeItemCount: " + landscapeItemCount + "  ; landscapeBucketCount: " + landscapeBucketCount);
    }

    private static void handlePortrait(Resources resources) {
        int width = getDisplayMetrics(resources)[0];
        float density = resources.getDisplayMetrics().density;
        int p1 = (int) (density * 100);
        int p1t = (int) (density * 25);
        // Widths up to 1440 px always get 4 items of width / 4 (1080 gives 270 px); wider screens
        // use the 100 dp rule from landscape.
        if (width <= 1440) {
            int itemCount = 4;
            portraitItemHeight = width / itemCount;
            portraitItemCount = itemCount;
        } else {
            int itemCount = width / p1;
            itemCount = itemCount == 0 ? 1 : itemCount;
            if ((width % p1 / itemCount) > p1t) {
                itemCount++;
                portraitItemHeight = width / itemCount;
                portraitItemCount = itemCount;
            } else {
                portraitItemHeight = width / itemCount;
                portraitItemCount = itemCount;
            }
        }

        int p2 = (int) (density * 500);
        int p2t = (int) (density * 50);
        // The bucket count is fixed at 1 for widths up to 1440 px; wider screens use the 500 dp
        // rule.
        if (width <= 1440) {
            portraitBucketCount = 1;
        } else {
            int cameraBucketCount = width / p2;
            cameraBucketCount = cameraBucketCount == 0 ? 1 : cameraBucketCount;
            if ((width % p2 / cameraBucketCount) > p2t) {
                cameraBucketCount++;
                portraitBucketCount = cameraBucketCount;
            } else {
                portraitBucketCount = cameraBucketCount;
            }
        }
        UniSdkUtils.d(TAG, "handlePortrait -> portraitItemHeight: " + portraitItemHeight + "  ; portraitItemCount: " + portraitItemCount + "  ; portraitBucketCount: " + portraitBucketCount);
    }
}
