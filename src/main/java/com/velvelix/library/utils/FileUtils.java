/*
 * Checks external storage through Environment; only the mounted read-write state counts.
 */
package com.velvelix.library.utils;

import android.os.Environment;

/**
 * 文件相关工具
 */
public class FileUtils {

    /**
     * 外部存储（SD 卡）是否已挂载可用
     */
    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
