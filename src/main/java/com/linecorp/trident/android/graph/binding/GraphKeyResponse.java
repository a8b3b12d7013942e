/*
 * Holds one page of user keys together with its paging counters, and renders them as text for
 * logging.
 */
package com.linecorp.trident.android.graph.binding;

import java.util.Vector;

public class GraphKeyResponse {
    private static final String TAG = GraphKeyResponse.class.getSimpleName();

    public int m_offset;
    public int m_limit;
    public int m_count;
    public int m_total;
    public Vector<String> m_userKeys;

    @Override
    public String toString()
    {
        // Builds one line per key, so m_userKeys must be non-null or the loop throws
        // NullPointerException.
        String userKeys = "";
        for(String userKey : m_userKeys) {
            userKeys += "userkey = " + userKey + "\n";
        }
        return "m_offset = " + m_offset + "\n" +
               "m_limit = " + m_limit + "\n" +
               "m_count = " + m_count + "\n" +
               "m_total = " + m_total + "\n" +
               "m_userKeys:\n" + userKeys;
    }
}
