/*
 * No-argument unit of work that TaskScheduler runs after a delay.
 */
package com.ixravel.commons;

/**
 * 通用任务处理类
 */

public interface Task {
    void execute();
}
