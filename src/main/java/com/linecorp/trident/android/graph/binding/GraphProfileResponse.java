/*
 * Holds one page of user profiles with the same paging counters as the key response, and renders
 * them as text for logging.
 */
package com.linecorp.trident.android.graph.binding;

import java.util.Vector;

public class GraphProfileResponse {
    private static final String TAG = GraphProfileResponse.class.getSimpleName();

    public int m_offset;
    public int m_limit;
    public int m_count;
    public int m_total;
    public Vector<UserProfile> m_userProfiles;

    @Override
    public String toString()
    {
        String userProfiles = "";
        // Each profile is printed through UserProfile.toString, so m_userProfiles and each
        // element's provider id must be non-null.
        for(UserProfile userProfile : m_userProfiles) {
            userProfiles += "profile = " + userProfile.toString() + "\n";
        }
        return "m_offset = " + m_offset + "\n" +
               "m_limit = " + m_limit + "\n" +
               "m_count = " + m_count + "\n" +
               "m_total = " + m_total + "\n" +
               "m_userProfiles:\n" + userProfiles;
    }
}
