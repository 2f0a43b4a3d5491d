/*
 * Checks a server for a newer app release and, if the user accepts, downloads the package and
 * opens the system installer. onStartCommand checks connectivity and asks HttpRequestHelper for
 * update data. The JSON reply either reports an outcome through UpdateSoftwareHandler messages or
 * shows an UpdateDialog, whose first item starts a DownloadRunnable on its own thread. That thread
 * writes the package to SDCardUtil.getApkPath() and posts progress, success or error to mHandler,
 * which redraws one notification kept in mNotification under mNotificationId. Server and parse
 * failures, an empty version, a missing SD card and the end of a download call stopSelf.
 */
package com.privania.android.pet.doctor.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.privania.android.pet.doctor.R;
import com.privania.android.pet.doctor.global.PetApplication;
import com.privania.android.pet.doctor.utils.HttpRequestHelper;
import com.privania.android.pet.doctor.utils.LogUtils;
import com.privania.android.pet.doctor.utils.SDCardUtil;
import com.privania.android.pet.doctor.utils.StorageUtils;
import com.privania.android.pet.doctor.utils.Utils;
import com.privania.android.pet.doctor.views.UpdateDialog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckAndUpdateAppService extends Service {
    /**
     * Message codes for mHandler: the download thread sends DOWNLOADING with a whole percentage in
     * obj, and mHandler treats any code other than 0 or 1, including DOWNLOAD_ERROR, as a failure.
     */
    public final static int DOWNLOADING = 1;
    public final static int DOWNLOAD_ERROR = 2;
    public final static int DOWNLOAD_SUCCESS = 0;
    private final static int DOWNLOAD_ONGOING = R.string.app_download_ongoing;
    private final static int NOTIFICATION_EXPANED_VIEW_PROGRESS = R.id.notification_progress;
    private final static int NOTIFICATION_EXPANED_VIEW_TITLE = R.id.notification_title;

    private Notification mNotification;
    private NotificationManager mNotificationManager;
    /**
     * Filled in by buildDownLoadTips before the first notification; DOWNLOAD_APP_START becomes the
     * title on every progress update.
     */
    private String APP_NAME = "";
    private String DOWNLOAD_APP_START = "";

    private static final String TAG = "CheckAndUpdateAppService";

    /**
     * Built once per service instance from the activity that is current at the first start, so its
     * toasts and dialog stay tied to that activity; released in onDestroy.
     */
    private UpdateSoftwareHandler serviceHandler;
    /**
     * A random id picked for each download; the progress, finished and error notifications all
     * reuse it, so each one replaces the one before.
     */
    private int mNotificationId;
    private DownloadRunnable downloadRunnable;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (serviceHandler == null) {
            serviceHandler = new UpdateSoftwareHandler(PetApplication.getInstance().getCurrentActivity());
        }
        // With no network no request is made, and message 20011 shows the check_network toast
        // unless the handler's activity is HomeActivity.
        if(Utils.isNetworkConnected(getApplicationContext())) {
            doCheckSoftwareVersion();
        }else{
            serviceHandler.obtainMessage(20011).sendToTarget();
        }
        // START_NOT_STICKY means that if the process is killed, the system does not restart the
        // service to repeat the check.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any checking dialog the handler is still showing.
        serviceHandler.clearMemory();
        serviceHandler = null;
    }

    private void doCheckSoftwareVersion() {
        if (serviceHandler != null) {
            // Message 20002 shows the checking_app_version progress dialog unless the handler's
            // activity is HomeActivity.
            serviceHandler.obtainMessage(20002).sendToTarget();
        }
        AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                LogUtils.logi(TAG, "onFailure");
                // Message 20004 closes the checking dialog and, outside HomeActivity, shows the
                // serve_error toast.
                serviceHandler.obtainMessage(20004).sendToTarget();
                stopSelf();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                LogUtils.logi(TAG, "onSuccess");
                // A 304 reply takes neither branch: no timestamp is saved and no dialog is shown.
                if (statusCode != 304) {
                    long updateTime = System.currentTimeMillis();
                    // The check time is saved before parsing, so it is recorded even when the body
                    // is not valid JSON.
                    StorageUtils.save(getApplicationContext(), "last_app_update_time", String.valueOf(updateTime));
                    try {
                        String results = new String(responseBody);
                        JSONObject jObj = new JSONObject(results);
                        String version = jObj.optString("version");
                        // optInt and optString return 0 and an empty string for missing keys, so
                        // an absent file_size reaches the dialog as the text "0".
                        int fileSize = jObj.optInt("file_size");
                        String updateString = jObj.optString("description");
                        String downloadUrl = jObj.optString("download_url");
                        // An empty or missing version means no update is offered; message 20008
                        // closes the dialog and, outside HomeActivity, shows latest_app_version.
                        if (TextUtils.isEmpty(version)) {
                            serviceHandler.obtainMessage(20008).sendToTarget();
                            stopSelf();
                        } else {
                            // Message 20003 only closes the checking dialog before the update
                            // dialog or the SD card warning appears.
                            serviceHandler.obtainMessage(20003).sendToTarget();
                            if (!SDCardUtil.isSDCardExist()) {
                                // Message 20001 shows the no_sdcard_warning toast even when the
                                // handler's activity is HomeActivity.
                                serviceHandler.obtainMessage(20001).sendToTarget();
                                stopSelf();
                            } else {
                                SDCardUtil.doCreateInfzmFolderInSdcard();
                                showUpdateDialog(version, updateString, downloadUrl, "" + fileSize);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        serviceHandler.obtainMessage(20004).sendToTarget();
                        stopSelf();
                    }
                }
            }
        };
        // Sends the installed version code; the reply comes back through responseHandler's
        // callbacks.
        HttpRequestHelper.getInstance().getUpdateMessage(this, Utils.getVersionCode(this), responseHandler);
    }

    /**
     * Builds the UpdateDialog on the current activity from an UpdateInfo; only item position 0
     * starts the download, and other positions do nothing here.
     */
    private void showUpdateDialog(String version, String updateString, final String downloadUrl, String fileSize) {
        UpdateDialog updateDialog = new UpdateDialog(PetApplication.getInstance().getCurrentActivity());
        UpdateInfo updateInfo = new UpdateInfo();
        updateInfo.targetSize = fileSize;
        updateInfo.updateLog = updateString;
        updateInfo.version = version;
        updateInfo.updateUrl = downloadUrl;
        updateDialog.setContent(updateInfo);
        updateDialog.setItemClickListener(new UpdateDialog.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position == 0) {
                    // Connectivity is checked again at the tap, since it may have changed while
                    // the dialog was open.
                    if (Utils.isNetworkConnected(getApplicationContext())) {
                        downloadApp(downloadUrl);
                    } else {
                        serviceHandler.obtainMessage(20011).sendToTarget();
                        stopSelf();
                    }
                }
            }
        });
        updateDialog.show();
    }


    /**
     * The notification must exist before the thread starts, because the first DOWNLOADING message
     * calls updateNotification, which uses mNotification and mNotificationManager.
     */
    private void downloadApp(String downloadUrl) {
        createNotification();
        downloadRunnable = new DownloadRunnable(downloadUrl);
        new Thread(downloadRunnable).start(); // 线程启动
    }

    private void buildDownLoadTips() {
        APP_NAME = getApplication().getResources().getString(R.string.app_name);
        DOWNLOAD_APP_START = getResources().getString(R.string.downloading) + APP_NAME + getResources().getString(R.string.last_version);
    }

    private void createNotification() {
        buildDownLoadTips();
        Random r = new Random();
        mNotificationId = r.nextInt();
        // The manager and the package name for the RemoteViews come from the current activity; the
        // update_app_notify layout holds the title, percentage text and ProgressBar01 that
        // updateNotification fills in.
        mNotificationManager = (NotificationManager) PetApplication.getInstance().getCurrentActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotification = new Notification(R.drawable.icon_notify, "下载开始", System.currentTimeMillis());
        mNotification.contentView = new RemoteViews(PetApplication.getInstance().getCurrentActivity().getPackageName(), R.layout.update_app_notify);
        mNotificationManager.notify(mNotificationId, mNotification);
    }

    private void updateNotification(int percent) {
        setExpandedView(NOTIFICATION_EXPANED_VIEW_TITLE, DOWNLOAD_APP_START);
        // percent is the whole number from a DOWNLOADING message, for example 16 for 16.384, drawn
        // both as text and on a 0 to 100 bar.
        mNotification.contentView.setTextViewText(NOTIFICATION_EXPANED_VIEW_PROGRESS, percent + "%");
        mNotification.contentView.setProgressBar(R.id.ProgressBar01, 100, percent, false);
        mNotification.contentIntent = PendingIntent.getActivity(PetApplication.getInstance().getCurrentActivity(), 0, new Intent(), 0);
        // Posting again under the same id updates the existing notification in place.
        mNotificationManager.notify(mNotificationId, mNotification);
    }

    private void setViewVisibility(int viewId, int visibility) {
        if (mNotification != null && mNotification.contentView != null) {
            mNotification.contentView.setViewVisibility(viewId, visibility);
        }
    }

    private void updateNotificationOnEnd() {
        if (mNotification != null) {
            // The progress notification is removed, then a fresh one without the custom layout is
            // posted under the same id.
            mNotificationManager.cancel(mNotificationId);
        }
        mNotification = new Notification(R.drawable.icon_notify, "新版本下载完成", System.currentTimeMillis());
        // FLAG_AUTO_CANCEL removes the notification once it is tapped.
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        Intent notificationIntent = new Intent();
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.setAction(android.content.Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        // Tapping opens the saved package with the package-archive MIME type, so the system
        // installer handles it.
        notificationIntent.setDataAndType(Uri.fromFile(new File(SDCardUtil.getApkPath())), type);
        PendingIntent pI = PendingIntent.getActivity(PetApplication.getInstance().getCurrentActivity().getApplicationContext(), 0, notificationIntent, 0);
        mNotification.setLatestEventInfo(PetApplication.getInstance().getCurrentActivity().getApplicationContext(), "下载完成", "点击安装点击安装", pI);
        mNotificationManager.notify(mNotificationId, mNotification);
    }

    private void updateNotifcationError() {
        if (mNotification != null) {
            mNotificationManager.cancel(mNotificationId);
        }
        mNotification = new Notification(R.drawable.icon_notify, "下载出错", System.currentTimeMillis());
        mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        PendingIntent pI = PendingIntent.getActivity(PetApplication.getInstance().getCurrentActivity().getApplicationContext(), 0, new Intent(), 0);
        mNotification.setLatestEventInfo(PetApplication.getInstance().getCurrentActivity().getApplicationContext(), "下载出错", "请稍后尝试", pI);
        mNotificationManager.notify(mNotificationId, mNotification);
    }

    private void setExpandedView(int viewId, int resId) {
        if (mNotification != null && mNotification.contentView != null) {
            mNotification.contentView.setTextViewText(viewId, PetApplication.getInstance().getCurrentActivity().getResources().getString(resId));
        }
    }

    private void setExpandedView(int viewId, String text) {
        if (mNotification != null && mNotification.contentView != null) {
            mNotification.contentView.setTextViewText(viewId, text);
        }
    }

    class DownloadRunnable implements Runnable {
        private String urlPath;
        /**
         * Set through abort on an I/O failure or a short download; the read loop checks it, and
         * after the loop it decides whether the partial file is deleted and whether the error or
         * success message is sent.
         */
        private boolean mAborted;
        private static final int BUFFER_SIZE = 4096;

        public DownloadRunnable(String urlPath) {
            this.urlPath = urlPath;
            mAborted = false;
        }

        @Override
        public void run() {
            /* 下载文件 */
            File apkFile = new File(SDCardUtil.getApkPath());
            if (apkFile != null) {
                // Any earlier package is removed so the new download starts from an empty file.
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                BufferedInputStream bis = null;
                BufferedOutputStream bos = null;
                try {
                    URL url = new URL(urlPath);
                    URLConnection urlConnection = url.openConnection();
                    InputStream is = urlConnection.getInputStream();
                    // getContentLength returns -1 when the server sends no length; the buffer
                    // shrink and the short-download check below then never apply.
                    int fileSize = urlConnection.getContentLength();
                    bis = new BufferedInputStream(is);
                    bos = new BufferedOutputStream(new FileOutputStream(apkFile));
                    byte[] buf = new byte[BUFFER_SIZE];
                    int downLoadFileSize = 0;
                    int numread;
                    double lastPercentage = 0;
                    double delpacentage = 0;
                    boolean flag = true;
                    while (flag && !mAborted) {
                        // shrink the buffer so the last read stops at the announced length
                        if ((fileSize - downLoadFileSize) < BUFFER_SIZE && (fileSize - downLoadFileSize) > 0) {
                            // Example: for 10000 bytes with full 4096-byte reads, after 8192 bytes
                            // the remainder 1808 is smaller than the buffer, so buf becomes 1808
                            // bytes.
                            buf = new byte[fileSize - downLoadFileSize];
                        }
                        // read returns -1 at the end of the stream, which ends the loop through
                        // flag.
                        numread = bis.read(buf);
                        if (numread > 0) {
                            bos.write(buf, 0, numread);
                            downLoadFileSize += numread;
                            // Example: 16384 of 100000 bytes gives 16.384.
                            delpacentage = downLoadFileSize * 100f / fileSize;
                        } else {
                            flag = false;
                        }
                        // report progress only in steps of more than 5 percent
                        if ((5.0 + lastPercentage) < delpacentage) {
                            // Example: from 0, the first report goes out at 8.192 (8192 of 100000
                            // bytes); the next must exceed 13.192 and is first reached at 16.384.
                            lastPercentage = delpacentage;
                            // mHandler was created with the service on the main thread, so the
                            // notification changes run there, not on this download thread.
                            Message msg = mHandler.obtainMessage();
                            msg.what = DOWNLOADING;
                            msg.obj = (int) (delpacentage);
                            mHandler.sendMessage(msg);
                            LogUtils.loge("updateNotification", delpacentage + "");
                        }
                    }
                    // the connection closed before the announced length: the package is cut short
                    if (fileSize > 0 && downLoadFileSize < fileSize) {
                        abort();
                    }
                } catch (MalformedURLException e) {
                    abort();
                } catch (IOException e) {
                    abort();
                } finally {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            abort();
                        }
                    }
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                            abort();
                        }
                    }
                }
                // A failed or cut-short download leaves no partial package behind.
                if (mAborted && apkFile.exists()) {
                    apkFile.delete();
                }
            }
            // Each run ends by sending exactly one of the two final messages.
            if (mAborted) {
                mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
            } else {
                mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
            }
        }

        /**
         * Only sets the flag; the loop stops at its next check.
         */
        public void abort() {
            mAborted = true;
        }
    }

    /**
     * Created along with the service, so it handles messages on the main thread: code 0 finishes,
     * code 1 redraws progress, and any other code is handled as an error.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD_SUCCESS:
                    updateNotificationOnEnd();
                    // The installer is opened right away as well as through the finished
                    // notification, and then the service stops.
                    install(new File(SDCardUtil.getApkPath()));
                    stopSelf();
                    break;
                case DOWNLOADING:
                    // obj holds the int that the download thread boxed.
                    int percentage = (Integer) msg.obj;
                    updateNotification(percentage);
                    break;
                default:
                    updateNotifcationError();
                    stopSelf();
                    break;
            }
        }
    };

    /**
     * Builds the same view intent as the finished notification, but starts it at once from the
     * current activity instead of waiting for a tap.
     */
    private void install(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        String type = "application/vnd.android.package-archive";
        intent.setDataAndType(Uri.fromFile(file), type);
        PetApplication.getInstance().getCurrentActivity().startActivity(intent);
    }
}
