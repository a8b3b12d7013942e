/*
 * Contract: start schedules the task, run does the work, postResultOnUIThread reports it.
 */
package com.netease.ntunisdk.tasks;

public interface Task {

    void start();

    void run();

    void postResultOnUIThread();
}
