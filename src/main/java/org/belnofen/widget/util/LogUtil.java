/*
 * Turns a Throwable into one log string: its toString text followed by a " -> file@method@line"
 * entry for each stack frame.
 */
package org.belnofen.widget.util;

public class LogUtil {

    /** 拼接类似如下信息:
     * java.lang.IllegalStateException: Dereferenced a dead object. -> CAMediaEditor.java@compositeClip@3044
     * */
    public static String errorMsg(Throwable e)
    {
        StringBuffer msg = new StringBuffer(e.toString());

        // The first frame follows the message on the same line, and each frame entry ends with a
        // newline.
        for (StackTraceElement stackElement : e.getStackTrace()) {
            msg.append(" -> ").append(stackElement.getFileName())
            .append("@").append(stackElement.getMethodName())
            .append("@").append(stackElement.getLineNumber()).append("\n");
        }
        return msg.toString();
    }
}
