package wang.lvbu.mobile.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serializable objects (first pages of lists) cached as files in the app's storage under a name,
 * with isOverdue telling when a cache is too old to show without reloading.
 */
public class FileUtil {

    /**
     * How long a cached object stays fresh.
     */
    private static final long CACHE_TIME = 10 * 60 * 1000;

    private static File getFile(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName);
    }

    public static void saveObjectToSdcard(Context context, Object object, String fileName) {
        try {
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(context, fileName)));
            out.writeObject(object);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cached object, or null when there is none or it cannot be read.
     */
    public static Object getObjectFromSD(Context context, String fileName) {
        File file = getFile(context, fileName);
        if (!file.exists()) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void deleteObjectFromSD(Context context, String fileName) {
        getFile(context, fileName).delete();
    }

    /**
     * True when there is no cache or it was written more than CACHE_TIME ago.
     */
    public static boolean isOverdue(Context context, String fileName) {
        File file = getFile(context, fileName);
        return !file.exists() || System.currentTimeMillis() - file.lastModified() > CACHE_TIME;
    }
}
