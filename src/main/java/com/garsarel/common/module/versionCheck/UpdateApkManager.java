/*
 * Runs an app update: a notice dialog asks the user, a progress dialog shows while a background
 * thread downloads the file at updateUrl into a folder on external storage, and the finished file
 * goes to the system installer. The download thread never touches views; it posts DOWN_UPDATE,
 * DOWN_OVER or DOWN_ERROR to a handler on the main looper, which moves the bar, dismisses the
 * dialog and then installs or cancels. updateUrl, bForceUpgrade and updateMessage must be set, and
 * a listener registered, before showNoticeDialog, because declining or a failed download calls the
 * listener.
 */
package com.garsarel.common.module.versionCheck;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ProgressBar;

import com.garsarel.common.widget.CustomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件升级：提示、下载apk并交给安装程序
 */
public class UpdateApkManager {

    /**
     * Told when the update does not happen, through the cancel button or a failed download;
     * force_cancel is called instead of cancel when bForceUpgrade is set.
     */
    public interface UpdateApkListener {
        void cancel();

        void force_cancel();
    }

    /**
     * Message codes sent from the download thread to mHandler.
     */
    private static final int DOWN_UPDATE = 1;
    private static final int DOWN_OVER = 2;
    private static final int DOWN_ERROR = 3;

    /**
     * Read when the dialogs are shown and when the download starts, so they must be set before
     * showNoticeDialog.
     */
    public String updateUrl;
    public boolean bForceUpgrade;
    public String updateMessage;

    private Context context;
    private UpdateApkListener mListener;
    private Dialog downloadDialog;
    private ProgressBar mProgress;

    /**
     * Bound to the main looper so the progress bar, the dialogs and the installer start run on the
     * UI thread whatever thread sends the message.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_UPDATE:
                    // arg1 carries the percentage, 0 to 100, computed by the download loop.
                    mProgress.setProgress(msg.arg1);
                    break;
                case DOWN_OVER:
                    downloadDialog.dismiss();
                    // obj is the written apk file sent with DOWN_OVER.
                    installApk((File) msg.obj);
                    break;
                case DOWN_ERROR:
                    downloadDialog.dismiss();
                    cancelUpdate();
                    break;
                default:
                    break;
            }
        }
    };

    public UpdateApkManager(Context context) {
        this.context = context;
    }

    public void setUpdateListener(UpdateApkListener listener) {
        this.mListener = listener;
    }

    /**
     * 升级提示框
     */
    public void showNoticeDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle("Update");
        builder.setMessage(updateMessage);
        // Not cancelable, so the dialog only ends through one of its two buttons and one of the
        // two paths always follows.
        builder.setCancelable(false);
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showDownloadDialog();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                cancelUpdate();
            }
        });
        builder.create().show();
    }

    private void cancelUpdate() {
        if (bForceUpgrade) {
            mListener.force_cancel();
        } else {
            mListener.cancel();
        }
    }

    /**
     * 下载进度框，并开始下载
     */
    private void showDownloadDialog() {
        // The horizontal style makes a determinate bar; a max of 100 matches the percentages the
        // download posts.
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgress.setMax(100);
        // 16 dp in pixels; for example, a density of 2.0 gives 32 px on each side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        mProgress.setPadding(padding, padding, padding, padding);
        downloadDialog = new AlertDialog.Builder(context)
                .setTitle("Downloading update")
                .setView(mProgress)
                .setCancelable(false)
                .create();
        downloadDialog.show();
        // The download runs off the main thread, where Android does not allow network access.
        new Thread(downloadApkRunnable).start();
    }

    private Runnable downloadApkRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(updateUrl).openConnection();
                // Only the connect is limited, to 5000 ms; no read timeout is set here.
                conn.setConnectTimeout(5000);
                conn.connect();
                // -1 when the server sends no length; the progress then stays 0 for the whole
                // download.
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();

                File dir = new File(Environment.getExternalStorageDirectory(), "lbkjCube");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Named after the URL's last path segment; an existing file of that name is
                // overwritten.
                File apkFile = new File(dir, Uri.parse(updateUrl).getLastPathSegment());
                FileOutputStream fos = new FileOutputStream(apkFile);

                byte[] buf = new byte[4096];
                int count = 0;
                int lastProgress = -1;
                int numRead;
                while ((numRead = is.read(buf)) != -1) {
                    fos.write(buf, 0, numRead);
                    count += numRead;
                    // Long arithmetic keeps count * 100 from overflowing int on large files.
                    // Example: 512000 of 2048000 bytes gives 25.
                    int progress = length > 0 ? (int) (count * 100L / length) : 0;
                    // Only a change of the percentage is posted, so the main thread gets at most
                    // about 101 updates instead of one per 4 KB read.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        mHandler.obtainMessage(DOWN_UPDATE, progress, 0).sendToTarget();
                    }
                }
                fos.close();
                is.close();
                conn.disconnect();
                mHandler.obtainMessage(DOWN_OVER, apkFile).sendToTarget();
            } catch (IOException e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(DOWN_ERROR);
            }
        }
    };

    /**
     * 交给系统安装程序
     */
    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // Needed because context may not be an activity, and starting an activity from another
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
