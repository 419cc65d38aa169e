package app.download.task;

/**
 * Callbacks for one download's lifecycle; onExist fires instead of the others when the file is
 * already on disk.
 */
public interface DownloadListener {
    void onWaiting(DownloadTask task);

    void onStart(DownloadTask task);

    void onProgress(DownloadTask task, int progress);

    void onFinish(DownloadTask task);

    void onError(DownloadTask task);

    void onSuccess(DownloadTask task);

    void onCancel(DownloadTask task);

    void onExist();
}
