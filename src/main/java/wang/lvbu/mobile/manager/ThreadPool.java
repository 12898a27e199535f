/*
 * Runs background work on one process-wide fixed thread pool, with optional pre-checks that drop
 * the task and show a toast instead. The pool holds twice as many threads as there are available
 * processors, e.g. 8 threads on a 4-core device; extra tasks wait in the pool's queue. Callers
 * reach the pool through getInstance, since the constructor is private.
 */
package wang.lvbu.mobile.manager;

import android.content.Context;

import com.velvelix.library.utils.NetWorkUtil;
import com.velvelix.library.utils.ToastUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import wang.lvbu.mobile.R;
import wang.lvbu.mobile.activity.BaseActivity;
import wang.lvbu.mobile.services.BluetoothLEService;

public class ThreadPool {
    /**
     * HTTP
     */
    public static final int HTTP = 0;
    /**
     * 蓝牙
     */
    public static final int BLE = 1;
    /**
     * 网络与蓝牙
     */
    public static final int HTTPANDBLE = 2;

    private ThreadPool() {
    }

    private final ExecutorService service = Executors.newFixedThreadPool(Runtime
            .getRuntime().availableProcessors() * 2);
    private static final ThreadPool manager = new ThreadPool();

    public static ThreadPool getInstance() {
        return manager;
    }

    public void addTask(Runnable runnable) {
        service.execute(runnable);
    }

    public void addTask(Runnable runnable, Context context) {
        // Checks only the NetWorkUtil.NETWORK flag: when it is false the task is never queued and
        // the user sees the I/O error toast.
        if (!NetWorkUtil.NETWORK) {
            ToastUtil.showShortToast(context, context.getString(R.string.toast_comm_ioError));
            return;
        }
        service.execute(runnable);
    }

    public void addTask(Runnable runnable, Context context,int type) {
        // Only HTTPANDBLE is checked; HTTP, BLE and any other value run at once. The task is
        // dropped only when the network flag is false and Bluetooth is also not connected, so
        // either link alone is enough.
        if (type == HTTPANDBLE){
            if (!NetWorkUtil.NETWORK && BaseActivity.getMotorDefault_bluetooth_connect_state(context)!= BluetoothLEService.Bluetooth_CONNECTED){
                ToastUtil.showShortToast(context, context.getString(R.string.toast_comm_plOpenNetworkOrBle));
                return;
            }
        }
        service.execute(runnable);
    }

}
