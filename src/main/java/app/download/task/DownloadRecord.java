package app.download.task;

/**
 * A download as table_download stores it: the file name is the url's hash, the status one of
 * DownloadTask's.
 */
public class DownloadRecord {
    private String id;
    private long completedSize;
    private long totalSize;
    private String saveDir;
    private String url;
    private String fileName;
    private volatile int status;

    public DownloadRecord() {
    }

    public DownloadRecord(String id, long completedSize, long totalSize, String saveDir, String url, String fileName, int status) {
        this.id = id;
        this.completedSize = completedSize;
        this.totalSize = totalSize;
        this.saveDir = saveDir;
        this.url = url;
        this.fileName = fileName;
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getCompletedSize() {
        return completedSize;
    }

    public void setCompletedSize(long completedSize) {
        this.completedSize = completedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getSaveDir() {
        return saveDir;
    }

    public void setSaveDir(String saveDir) {
        this.saveDir = saveDir;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
