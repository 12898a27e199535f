package com.velvelix.library.pulltorefresh;

/**
 * 加载布局的定义
 */

public interface ILoadingLayout {

    /**
     * States a loading layout moves through during pull to refresh; LOADING is deprecated, and
     * NONE is the state before any loading view exists.
     */
    enum State {
        /**
         * The View has been not loadingView yet
         */
        NONE,

        /**
         * 重置
         */
        RESET,
        /**
         * 下拉中
         */
        PULL_TO_REFRESH,

        /**
         * 释放中刷新
         */
        RELEASE_TO_REFRESH,

        /**
         * 刷新中
         */
        REFRESHING,

        /**
         * The loadingView state after refresh
         */
        @Deprecated
        LOADING,

        /**
         * 无更多数据
         */
        NO_MORE_DATA
    }

    void setState(State state);

    State getState();

    /**
     * Called while the user drags; scale is the pull progress passed in by the caller.
     */
    void onPull(float scale);

    /**
     * 获取整个下拉布局的高度
     *
     * @return 高度
     */
    int getContentSize();
}
