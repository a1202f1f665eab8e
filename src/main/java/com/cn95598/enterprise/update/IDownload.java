/*
 * Contract for downloading an update into a file and reporting integer progress through a Handler.
 */
package com.cn95598.enterprise.update;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.util.HashMap;

/**
 * 软件更新
 */
public interface IDownload {
    public void download(Context context, Handler handler, File file, HashMap<String, String> result);

    public void updateProgress(Handler handler, int progress);

}
