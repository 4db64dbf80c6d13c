package com.ixravel.core.function;

/**
 * 回调类
 *
 */
public interface Callable<T> {
    /**
     * 获取某个类型参数
     *
     * @return 某个类型参数
     * @throws Exception 用户自定义异常
     */
    T call() throws Exception;
}
