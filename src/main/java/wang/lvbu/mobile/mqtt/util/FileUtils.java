/*
 * Opens pubkey.cer at the root of external storage as an input stream for the caller to read and
 * close. Any failure is logged and yields null instead, so callers must check for null.
 */
package wang.lvbu.mobile.mqtt.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileUtils {

    public static InputStream getFileToInputStream(){
        File ext = Environment.getExternalStorageDirectory();
        //要读取文件的路径
        File toRead = new File(ext, "pubkey.cer");
        FileInputStream in = null;
        try {
            in = new FileInputStream(toRead);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "---error---" + e.toString());
        }
        return in;
    }
}
