/*
 * Base task whose priority is its creation time in milliseconds.
 */
package com.netease.ntunisdk.piclib.thread;

public abstract class PriorityTask<T> extends Task<T> implements Comparable<PriorityTask<T>> {

    public long priority;

    public PriorityTask() {
        priority = System.currentTimeMillis();
    }

    @Override
    public int compareTo(PriorityTask o) {
        // Reversed comparison, so a larger priority sorts first: this=200, o=100 gives -1.
        return o.priority < this.priority ? -1 : (o.priority == this.priority ? 0 : 1);
    }

}
