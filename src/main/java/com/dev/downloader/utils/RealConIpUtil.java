/*
 * Finds the remote IP address an HTTP call is connected to by reading private fields through
 * reflection. It follows the call's retry interceptor to its stream allocation, connection and raw
 * socket, and returns an empty string on any failure.
 */
package com.dev.downloader.utils;

import com.netease.ntunisdk.okhttp3.Call;
import com.netease.ntunisdk.okhttp3.internal.connection.RealConnection;
import com.netease.ntunisdk.okhttp3.internal.connection.StreamAllocation;
import com.netease.ntunisdk.okhttp3.internal.http.RetryAndFollowUpInterceptor;

import java.lang.reflect.Field;
import java.net.Socket;

public class RealConIpUtil {

    private static Class realCallClass;
    private static Field retryInterceptorField;
    private static Field streamAllocationField;
    private static Field connectionField;
    private static Field rawSocketField;

    /**
     * Synchronized so the lazily cached Field objects are looked up and made accessible once. If
     * the call has no connection yet, a null along the chain throws, is caught and logged, and the
     * result is an empty string.
     */
    public synchronized static String get(Call call) {
        String ip = "";

        try {
            if(realCallClass == null) {
                realCallClass = Class.forName("com.netease.ntunisdk.okhttp3.RealCall");
            }
            if(retryInterceptorField == null) {
                retryInterceptorField = realCallClass.getDeclaredField("retryAndFollowUpInterceptor");
                retryInterceptorField.setAccessible(true);
            }
            RetryAndFollowUpInterceptor retryInterceptor = (RetryAndFollowUpInterceptor)retryInterceptorField.get(call);

            if(streamAllocationField == null) {
                // This field is looked up on the interceptor's runtime class, while the later
                // fields are looked up on the library classes directly.
                streamAllocationField = retryInterceptor.getClass().getDeclaredField("streamAllocation");
                streamAllocationField.setAccessible(true);
            }
            StreamAllocation allocation = (StreamAllocation)streamAllocationField.get(retryInterceptor);

            if(connectionField == null) {
                connectionField = StreamAllocation.class.getDeclaredField("connection");
                connectionField.setAccessible(true);
            }
            RealConnection realConnection = (RealConnection)connectionField.get(allocation);

            if(rawSocketField == null) {
                rawSocketField = RealConnection.class.getDeclaredField("rawSocket");
                rawSocketField.setAccessible(true);
            }
            Socket rawSocket = (Socket)rawSocketField.get(realConnection);
            ip = rawSocket.getInetAddress().getHostAddress();
        }catch (Throwable ex) {
            LogUtil.w("RealConIpUtil", ""+ex);
            ip = "";
        }

        return ip;
    }

}
