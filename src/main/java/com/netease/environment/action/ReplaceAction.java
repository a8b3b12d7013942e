/*
 * Replaces sensitive words in a string and reports the outcome as a JSON string.
 * `ReplaceWordsFast` takes `mSource`, normalised first when `SdkData` says to, and requires it to
 * have the same length as `mFormat`. It runs every pattern from `RegexGetter` over `mFormat` and
 * marks each character a match covers. It then rebuilds the output from `mSource`, collapsing each
 * contiguous marked run into a single copy of the replacement text. A bad length, an interrupt or
 * an exception ends the call early with an error code.
 */
package com.netease.environment.action;

import android.content.Context;

import com.netease.environment.config.LogConfig;
import com.netease.environment.config.SdkData;
import com.netease.environment.model.RegexGetter;
import com.netease.environment.utils.JsonUtils;
import com.netease.environment.utils.LogUtils;
import com.netease.environment.utils.UnicodeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplaceAction {

    private static final String TAG = ReplaceAction.class.getSimpleName();


    /**
     * sensitive words replacer
     *
     * @param mSource word contents
     * @param mFormat formatted contents the regexes are matched against, same length as mSource
     * @return result json string
     */
    public static String ReplaceWordsFast(Context context, String mSource, String mFormat) {
        String result = "";
        // Normalisation happens before the length check, so if it changes the length the call
        // fails with R_1 even when the raw lengths matched.
        if (SdkData.getNormalize()) {
            mSource = UnicodeUtils.normalize(mSource);
        }
        if (mSource.length() != mFormat.length()) {
            LogUtils.info(TAG, "source length:" + mSource.length() + " format length:" + mFormat.length());
            result = JsonUtils.getResultJsonString(100, "param illegal", "-1", "R_1");
            return result;
        }

        try {

            LogUtils.info(TAG, "replace words fast mode");
            // `Thread.interrupted()` also clears the flag. An interrupting caller gets "time out"
            // with R_6 here, or R_2 during matching.
            if(Thread.interrupted()){
                result = JsonUtils.getResultJsonString(100, "time out", "-1", "R_6");
                return result;
            }
            Map<String, Pattern> replacePatternMap = RegexGetter.getReplacePatternMap(context);

            Matcher matcher;

            boolean fitRegex;
            // Match positions come from `mFormat` but index into `mSource`, which is why the
            // equal-length check is required.
            int totalLen = mFormat.length();

            // 1 marks a character covered by a sensitive-word match
            int[] marks = new int[totalLen];

            List<String> replaceList = new ArrayList<>();

            // Each pattern scans the whole format text on its own. Overlapping matches from
            // different patterns just mark the same positions again.
            for (Map.Entry<String, Pattern> entry : replacePatternMap.entrySet()) {
                String uuid = entry.getKey();
                Pattern pattern = entry.getValue();
                matcher = pattern.matcher(mFormat);
                fitRegex = false;
                while (matcher.find()) {
                    fitRegex = true;

                    int start = matcher.start();
                    int end = matcher.end();
                    String fitWords = matcher.group();
                    LogUtils.info(TAG, "the regex " + uuid + " matches " + fitWords + " at " + start + " to " + end);
                    // Empty matches, where end equals start, fail this test and mark nothing.
                    if (start >= 0 && end > start && totalLen >= end) {
                        for (int i = start; i < end; i++) {
                            marks[i] = 1;
                        }
                    }

                    if(Thread.interrupted()){
                        result = JsonUtils.getResultJsonString(100, "time out", "-1", "R_2");
                        return result;
                    }


                }

                // A pattern key is listed once however many matches it had, and it is listed even
                // if all its matches were empty.
                if (fitRegex) {
                    replaceList.add(uuid);
                }
            }
            StringBuilder stringBuilder = new StringBuilder();
            int pre = 0;
            int curr;
            // For example, source "abcdef" with marks 0 1 1 0 1 0 and replacement "*" gives
            // "a*d*f", because the run "bc" collapses into one "*".
            for (int i = 0; i < totalLen; i++) {
                curr = marks[i];
                if (curr == 0) {
                    stringBuilder.append(mSource.charAt(i));
                } else if (curr == 1 && pre == 0) {
                    stringBuilder.append(SdkData.getReplaceData());
                }
                pre = curr;
            }
            String retSource = stringBuilder.toString(); //  replaced string here

            // If every marked run happens to equal the replacement text, the output equals the
            // source and 200 "pass" is returned despite the matches.
            if (!mSource.equals(retSource)) {   // check for that source contents whether sensitive
                result = JsonUtils.getResultJsonString(206, retSource, replaceList, "R_3");
            } else {
                result = JsonUtils.getResultJsonString(200, "pass", "-1", "R_4");
            }


        } catch (Exception e) {
            // Any exception, including one thrown while loading patterns, is saved and turned into
            // an R_5 result instead of being thrown.
            LogConfig.saveExceptionLog(e, "fast");
            LogUtils.error(TAG, "exception when run in replace words fast mode");
            LogUtils.info(TAG, e.toString());
            result = JsonUtils.getExceptionJsonString(e, "R_5");

        }
        return result;
    }




}
