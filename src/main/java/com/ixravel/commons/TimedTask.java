package com.ixravel.commons;

/**
 * 定时任务接口,注意这个跟 {@link Task} 接口本质是一样的
 */

public interface TimedTask extends Task {
}
