package com.velvelix.library.constants;

/**
 * 通用参数配置
 */
public class CoreConstants {
    /**
     * 是否打开调试模式
     */
    public static final boolean IS_DEBUG = true;


    /**
     * 网络链接
     */
    public final static String NETWORK_CONNECT = "network_connect";
    /**
     * 网络断链
     */
    public final static String NETWORK_DISCONNECT = "network_disconnect";
}
