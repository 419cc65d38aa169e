/*
 * Builds storage paths for call-show videos and ring files and starts video downloads through the
 * shared DownloadManager. Each file name is a hash of the url plus a fixed suffix. On API levels
 * above 29 the directory is inside the app's external files directory, and on lower levels it is
 * under the external storage root. download checks for an existing file first, then creates and
 * starts a task.
 */
package app.download.task;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.dalvador.app.CallShowApplication;

import app.cache.util.CacheUtils;

import java.io.File;

public class DownloadPaths {
    public static final String VIDEO_DIR = File.separator + "callshow" + File.separator + "video" + File.separator;
    public static final String RING_DIR = File.separator + "callshow" + File.separator + "Ring" + File.separator;

    static {
        // photo directory path, built but never used
        String photoDir = File.separator + "callshow" + File.separator + "photo" + File.separator;
    }

    /**
     * Returns null for a null or empty url and otherwise returns a task that has not been started
     * yet.
     */
    public static DownloadTask createTask(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // the file name is a hash of the url salted with the package name
        String hash = CacheUtils.hash(url + "com.tj.callshow.pro");
        // The task gets the bare hash as its file name and the hash plus ".mp4" as its video path.
        String videoPath = hash + ".mp4";
        String saveDir = "";

        if (Build.VERSION.SDK_INT > 29) {
            saveDir = CallShowApplication.Companion.getContext().getExternalFilesDir(null).getAbsolutePath() + VIDEO_DIR;
        } else {
            saveDir = Environment.getExternalStorageDirectory().getPath() + VIDEO_DIR;
        }

        DownloadTask task = new DownloadTask();
        task.setVideoPath(videoPath);
        task.setSaveDir(saveDir);
        task.setFileName(hash);
        task.setUrl(url);

        return task;
    }

    public static DownloadTask download(String url, DownloadListener downloadListener) {
        DownloadTask task = null;
        try {
            if (!TextUtils.isEmpty(url)) {
                // When the file already exists, the listener's onAlreadyDownload is called and the
                // method returns null without starting a task.
                if (isDownloaded(url)) {
                    downloadListener.onAlreadyDownload();
                } else {
                    DownloadTask created = createTask(url);
                    if (created != null) {
                        Downloader downloader = DownloadManager.getInstance(CallShowApplication.Companion.getContext());
                        task = downloader.start(created, downloadListener);
                        // A non-null result from start is an existing task with status 6 or 2;
                        // getTask is only called when it is not 2, which resubmits a status 6
                        // task.
                        if (task != null) {
                            if (task.getStatus() != 2) {
                                downloader.getTask(task.getId());
                            }
                        } else {
                            // A null result means start submitted the new task, so that task is
                            // returned.
                            task = created;
                        }
                    }
                }
            }
        } catch (Exception ignored) {}
        return task;
    }

    public static boolean isDownloaded(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Checks the same directory and hashed name that createTask builds, so a finished download
        // makes later download calls skip the network.
        return new File(getVideoPath(url)).exists();
    }

    public static String getVideoPath(String url) {
        String videoName = CacheUtils.hash(url + "com.tj.callshow.pro") + ".mp4";
        String dir;

        if (Build.VERSION.SDK_INT > 29) {
            dir = CallShowApplication.Companion.getContext().getExternalFilesDir(null).getAbsolutePath() + VIDEO_DIR;
        } else {
            dir = Environment.getExternalStorageDirectory().getPath() + VIDEO_DIR;
        }

        return dir + videoName;
    }

    public static String getRingPath(String url) {
        // Ring files use the same hash as videos but the ".aac" extension and the Ring directory.
        String ringName = CacheUtils.hash(url + "com.tj.callshow.pro") + ".aac";
        String dir;

        if (Build.VERSION.SDK_INT > 29) {
            dir = CallShowApplication.Companion.getContext().getExternalFilesDir(null).getAbsolutePath() + RING_DIR;
        } else {
            dir = Environment.getExternalStorageDirectory().getPath() + RING_DIR;
        }

        return dir + ringName;
    }
}
