package app.download.task;

/**
 * Starts downloads and looks tasks up by id; DownloadManager implements it.
 */
public interface Downloader {

    DownloadTask start(DownloadTask task, DownloadListener listener);

    DownloadTask getTask(String id);
}
