/*
 * Downloads an update package over HTTP while a horizontal progress dialog shows the percentage,
 * then opens the saved file with the system's package-archive viewer. showProgressDialog builds
 * the dialog and a Handler on the main looper, then starts a thread that chooses a file name and
 * cache directory and calls download. download streams the response to the file and reports
 * progress, completion or failure only as messages to that Handler, so all dialog, toast and
 * activity work happens on the main thread. The message codes below are the contract between the
 * two sides.
 */
package com.cn95598.enterprise.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.cn95598.enterprise.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 软件更新: 下载安装包并显示进度, 完成后交给系统安装器
 */
public class UpdateAgent implements IDownload {

    /**
     * Progress messages carry the percent in arg1, the done message carries the saved File in obj,
     * and the fail message carries nothing.
     */
    private static final int MSG_PROGRESS = 1;
    private static final int MSG_DONE = 2;
    private static final int MSG_FAIL = 3;

    /**
     * @param result 需含 "downloadUrl"
     */
    public static void showProgressDialog(Activity activity, final HashMap<String, String> result) {
        // The application context, not the activity, is kept by the thread and the handler and
        // used for the installer start and the toast.
        final Context context = activity.getApplicationContext();
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setTitle("正在下载");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        // Not cancelable by the user, so the dialog closes only on a done or fail message.
        dialog.setCancelable(false);
        dialog.show();

        // Bound to the main looper so handleMessage touches the dialog on the UI thread although
        // messages are sent from the download thread.
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_PROGRESS:
                        dialog.setProgress(msg.arg1);
                        break;
                    case MSG_DONE:
                        dismiss(dialog);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile((File) msg.obj),
                                "application/vnd.android.package-archive");
                        // The activity is started from the application context, which has no task
                        // of its own, so a new task is asked for.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        break;
                    case MSG_FAIL:
                        dismiss(dialog);
                        ToastUtil.showShort(context, "下载失败");
                        break;
                }
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = result.get("downloadUrl");
                    // The last path segment becomes the file name: a URL path ending in
                    // /pkg/app.apk saves as app.apk; a URL without one saves as update.apk.
                    String name = Uri.parse(url).getLastPathSegment();
                    if (name == null || name.length() == 0) {
                        name = "update.apk";
                    }
                    // The external cache directory is null when external storage is unavailable;
                    // the internal cache directory is used then.
                    File dir = context.getExternalCacheDir();
                    if (dir == null) {
                        dir = context.getCacheDir();
                    }
                    new UpdateAgent().download(context, handler, new File(dir, name), result);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_FAIL);
                }
            }
        }).start();
    }

    /**
     * Dismisses only a showing dialog and swallows the error raised when its activity has already
     * gone.
     */
    private static void dismiss(ProgressDialog dialog) {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // 所属Activity已销毁
            e.printStackTrace();
        }
    }

    /**
     * 在工作线程中调用; 结果(完成/失败)以消息发给 handler
     */
    @Override
    public void download(Context context, Handler handler, File file, HashMap<String, String> result) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(result.get("downloadUrl")).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // A non-200 response is turned into an exception so it takes the same cleanup path as
            // a read error, deleting the file and sending a fail message.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            // getContentLength returns -1 when the server sends no length; then no percentages are
            // sent until the final 100.
            long total = conn.getContentLength();
            in = conn.getInputStream();
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            long done = 0;
            int len, last = -1;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                done += len;
                if (total > 0) {
                    // Done times 100 is computed in long before dividing: 5,000,000 of 20,000,000
                    // bytes gives 25; each percent is sent once, so at most 101 progress messages
                    // go out.
                    int percent = (int) (done * 100 / total);
                    if (percent != last) {
                        last = percent;
                        updateProgress(handler, percent);
                    }
                }
            }
            out.flush();
            // Sent even when the length was unknown, so the bar reaches 100 before the done
            // message.
            updateProgress(handler, 100);
            handler.obtainMessage(MSG_DONE, file).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
            // The partly written file is removed so no incomplete package stays on disk.
            file.delete();
            handler.sendEmptyMessage(MSG_FAIL);
        } finally {
            try {
                // Close errors are ignored and the connection is disconnected whether the download
                // succeeded or failed.
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
            if (conn != null) conn.disconnect();
        }
    }

    @Override
    public void updateProgress(Handler handler, int progress) {
        handler.obtainMessage(MSG_PROGRESS, progress, 0).sendToTarget();
    }
}
