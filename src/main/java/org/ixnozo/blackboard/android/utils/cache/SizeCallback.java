package org.ixnozo.blackboard.android.utils.cache;

/**
 * 计算大小回调
 */
public interface SizeCallback {
    /**
     * @param size 单位是M，需要注意：-1代表计算出现错误，无法使用,请直接退出
     */
    void onSizeComputed(float size);
}
