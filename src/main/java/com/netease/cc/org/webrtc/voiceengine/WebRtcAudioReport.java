/*
 * Sends audio events to native code as JSON strings, and throttles error reports by type plus
 * message. The first occurrence of a key is reported at once; repeats within 60 seconds are only
 * counted, and the first repeat after that window is reported with the count. Error reports
 * include a caller chain built from the current stack. The static output-device fields are written
 * elsewhere and read by WebRtcAudioRecord's device report.
 */
package com.netease.cc.org.webrtc.voiceengine;

import com.netease.cc.org.webrtc.Logging;

import java.util.HashMap;

import org.json.JSONObject;

public class WebRtcAudioReport {
    private static final String TAG = "WebRtcAudioReport";
    private static final String FILE_NAME = "WebRtcAudioReport.java";

    /**
     * Both maps are keyed by the type and message concatenated, holding the last report time and
     * the repeats suppressed since then.
     */
    private static HashMap<String, Long> reportTimeMap = new HashMap<>();
    private static HashMap<String, Long> reportCountMap = new HashMap<>();

    public static volatile String outputDeviceName = "";
    public static volatile int outputDeviceType = -1;

    public static final native void nativeAudioReport(String event_type, String event_json);

    public static void ReportError(String error_type, String error_message) {
        try {
            // Stays -1 on a key's first report, which marks it as new.
            long countBeforeLastReport = -1;

            String key = error_type + error_message;

            // Throttle identical errors to one report per minute, counting the suppressed ones
            if (reportTimeMap.containsKey(key)) {
                long now_time = System.currentTimeMillis();
                // Trace: reported at 0 s with count 0; repeats at 10 s and 30 s raise the count to
                // 2 and return; a repeat at 70 s is reported with count 2 and the count resets to
                // 0.
                if (now_time - reportTimeMap.get(key) <= 60000) {
                    long new_count = reportCountMap.get(key) + 1;
                    reportCountMap.put(key, new_count);
                    return;
                } else {
                    countBeforeLastReport = reportCountMap.get(key);

                    reportTimeMap.put(key, System.currentTimeMillis());
                    reportCountMap.put(key, 0L);
                }
            } else {
                reportTimeMap.put(key, System.currentTimeMillis());
                reportCountMap.put(key, 0L);
            }

            JSONObject json = new JSONObject();

            StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
            StringBuilder stack_string = new StringBuilder();
            // Walks from the outermost frame inward and stops at the first frame from this file,
            // giving "Class.method.line" entries joined by "->" from the thread's entry down to
            // the direct caller.
            for (int i = stacks.length - 1; i >= 0; i--) {
                StackTraceElement stack = stacks[i];
                if (stack.getFileName().equals(FILE_NAME)) {
                    break;
                }

                if (stack_string.length() > 0) {
                    stack_string.append("->");
                }

                String cur = "";
                try {
                    // Adds the simple class name only if the class can be loaded; otherwise the
                    // entry starts with the method name.
                    cur += Class.forName(stack.getClassName()).getSimpleName() + ".";
                } catch (Exception e) {

                }
                cur += stack.getMethodName() + ".";
                cur += stack.getLineNumber();

                stack_string.append(cur);
            }

            json.put("error_type", error_type);
            json.put("error_stack", stack_string.toString());
            json.put("error_message", error_message);
            json.put("count", countBeforeLastReport);

            WebRtcAudioReport.Report("Android Java Device Error", json.toString());
        } catch (Exception e) {
            Logging.e(TAG, "report json error" + e.getMessage());
        }
    }

    /**
     * Passes the event straight to native code with no throttling.
     */
    public static void Report(String event_type, String event_json) {
        WebRtcAudioReport.nativeAudioReport(event_type, event_json);
    }

}
