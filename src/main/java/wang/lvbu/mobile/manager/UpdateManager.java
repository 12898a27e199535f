/*
 * Compares a server-supplied version code with the installed one and, when the server's is newer,
 * asks the user whether to download the new package through the system DownloadManager.
 * checkUpdate is the entry point: isUpdate decides, showNoticeDialog skips the prompt if a
 * matching download is already running, and the confirm button queues the download into the public
 * Downloads folder. The download manager and the file name are stored in fields by
 * showNoticeDialog and read later by the click listener.
 */
package wang.lvbu.mobile.manager;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.velvelix.library.Util;
import com.velvelix.library.utils.FileUtils;
import com.velvelix.library.utils.ToastUtil;

import java.io.File;

import wang.lvbu.mobile.R;

public class UpdateManager {
    private Context mContext;
    /**
     * Set in showNoticeDialog before the dialog appears; both the running-download check and the
     * download destination use it.
     */
    private String loadAppName;
    private DownloadManager dm;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /**
     * Returns true whenever the prompt path is taken, even if showNoticeDialog then returns early
     * because a download is already running. With hint false, an up-to-date result shows nothing.
     */
    public boolean checkUpdate(int versionCode, final String url, boolean hint) {
        if (isUpdate(versionCode)) {
            showNoticeDialog(url);
            return true;
        } else if (hint) {
            Toast.makeText(mContext, mContext.getString(R.string.toast_comm_isLatestEdition), Toast.LENGTH_SHORT)
                    .show();
        }
        return false;
    }


    // 版本信息比较
    private boolean isUpdate(int versionCode) {
        String packageName = mContext.getPackageName();
        // 当前版本的版本号
        int currentVersionCode = 0;

        try {
            // If looking up the app's own package fails, the current code stays 0, so any positive
            // remote code counts as newer.
            currentVersionCode = mContext.getPackageManager().getPackageInfo(packageName, 0)
                    .versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Strictly greater: remote 13 against installed 12 prompts, while an equal 12 does not.
        return versionCode > currentVersionCode;
    }

    // 提示有新版本
    private void showNoticeDialog(final String url) {
        loadAppName = "lvbu.apk";
        dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        final DownloadManager.Query query = new DownloadManager.Query();
        // Lists only downloads that are currently running; pending, paused or finished ones do not
        // block a new prompt.
        query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
        Cursor cur = dm.query(query);
        if (cur != null && cur.moveToFirst()) {
            do {
                String downloadUri = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_URI));
                // Matches by URI substring, so only a download whose URL contains lvbu.apk counts
                // as the app update; the cursor is closed before returning.
                if (downloadUri.contains(loadAppName)) {//正在下载直接return
                    cur.close();
                    return;
                }
            } while (cur.moveToNext());
        }
        // Closes the cursor on the path where no running match was found.
        if (cur != null) {
            cur.close();
        }
        // Not cancelable by back press or an outside touch, so the user has to pick one of the two
        // buttons.
        new AlertDialog.Builder(mContext)
                .setTitle(mContext.getString(R.string.comm_update))
                .setMessage(mContext.getString(R.string.updateManager_dialogMsg))
                .setPositiveButton(mContext.getString(R.string.comm_sure), new DialogInterface.OnClickListener() { // 更新
                    @Override
                    @TargetApi(11)
                    public void onClick(DialogInterface dialog, int which) {
                        // Without external storage the download is not started; the dialog has
                        // already closed through the button press.
                        if (!FileUtils.hasSDCard()) {
                            ToastUtil.showShortToast(mContext, mContext.getString(R.string.toast_comm_noSDCard));
                            return;
                        }
                        DownloadManager.Request request = new DownloadManager.Request(
                                Uri.parse(url));
                        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), loadAppName);
                        // Deletes an older file at the target path so the new download can use the
                        // same name in Downloads.
                        if (file.exists()) {
                            file.delete();
                        }
                        request.setDestinationInExternalPublicDir(
                                Environment.DIRECTORY_DOWNLOADS, loadAppName);//设定下载位置
                        request.setTitle(Util.getS(R.string.ztemp52));
                        // Keeps the notification visible while the download runs and after it
                        // completes.
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setDescription(mContext.getResources().getString(R.string.app_name));
                        request.setMimeType("application/vnd.android.package-archive");
                        // If enqueueing throws, the system app-details screen for the downloads
                        // provider package opens instead, where the user can inspect that
                        // component.
                        try {
                            dm.enqueue(request);
                        } catch (Exception e) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
                            mContext.startActivity(intent);
                        }
                    }
                })
                .setNegativeButton(mContext.getString(R.string.comm_cancel), new DialogInterface.OnClickListener() {
                    // 稍后更新
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismisses without downloading; checkUpdate prompts again on its next
                        // call if the remote version is still newer.
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }
}
