/*
 * Extends ArrayDeque so that add() puts async calls whose request carries a Boolean tag of true at
 * the head instead of the tail. A consumer that takes from the front therefore sees them first.
 */
package com.netease.ntunisdk.okhttp3;

import java.util.ArrayDeque;

public class Ob3ArrayDeque<E> extends ArrayDeque<E> {
    @Override
    public boolean add(E e) {
        if (e instanceof RealCall.AsyncCall) {
            final RealCall.AsyncCall asyncCall = (RealCall.AsyncCall) e;
            final Request request = asyncCall.request();
            // A missing Boolean tag (null) or a false tag falls through to a normal tail add.
            final Boolean isHighPriority = request.tag(Boolean.class);
            if (isHighPriority != null && isHighPriority) {
                super.addFirst(e);
                return true;
            }
        }
        return super.add(e);
    }

    public static Ob3ArrayDeque<RealCall.AsyncCall> newAsyncCallInstance() {
        return new Ob3ArrayDeque<>();
    }
}
