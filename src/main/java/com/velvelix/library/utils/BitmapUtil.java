/*
 * Converts images between Bitmap, streams and byte arrays through BitmapFactory and PNG
 * compression, so a picture can travel as bytes and be rebuilt.
 */
package com.velvelix.library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 图片与流、字节数组的转换
 */
public class BitmapUtil {

    /**
     * 从输入流解码图片
     */
    public static Bitmap InputStream2Bitmap(InputStream is) {
        // BitmapFactory returns null when the stream does not hold a decodable image.
        return BitmapFactory.decodeStream(is);
    }

    /**
     * 图片压成 PNG 字节数组（用于广播里传递头像）
     */
    public static byte[] Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG keeps every pixel, so bytes made here decode back to the same image through
        // Bytes2Bitmap.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 字节数组解码成图片，空数组返回 null
     */
    public static Bitmap Bytes2Bitmap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
