package app.download.task;

/**
 * Callbacks for one download's lifecycle, from the task's thread; onAlreadyDownload fires instead of
 * the others when the file is already on disk.
 */
public interface DownloadListener {
    void onPrepare(DownloadTask task);

    void onStart(DownloadTask task);

    void onDownloading(DownloadTask task);

    void onPause(DownloadTask task);

    void onError(DownloadTask task, int code);

    void onCompleted(DownloadTask task);

    void onCancel(DownloadTask task);

    void onAlreadyDownload();
}
