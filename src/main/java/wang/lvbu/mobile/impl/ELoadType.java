/*
 * Distinguishes three kinds of list load: first entry, refresh, and loading another page.
 */
package wang.lvbu.mobile.impl;

public enum ELoadType {
    /**
     * 首次进入
     */
    FIRST,
    /**
     * 刷新
     */
    REFRESH,
    /**
     * 分页
     */
    PAGE,
}
