/*
 * Single-method callback through which a task reports its id and an integer result code.
 */
package com.drabedex.android.guli.proguard;

/**
 * Receives a task's outcome: taskId is the id given to the task, result 1 ok, 7 no network, others fail
 * (each task documents its own refusal codes).
 */
public interface TaskCallback {
    void onTaskResult(int taskId, int result);
}
