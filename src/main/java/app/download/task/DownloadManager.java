/*
 * Runs DownloadTask objects on a fixed thread pool and keeps three maps: tasks by id, the Future
 * of each submitted task, and a DownloadDbStore of saved records. The constructor calls init,
 * which builds the pool, the futures map and the store. start registers a task, saves a record if
 * none exists, and submits the task. getTask returns a known task, resubmitting it when its status
 * is 6, or rebuilds one from the stored record and submits it.
 */
package app.download.task;

import android.content.Context;
import android.util.Log;

import com.dalvador.app.CallShowApplication;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class DownloadManager implements Downloader {
    public Context context;
    public DownloadDbStore dbStore;
    public ExecutorService executor;
    public Map<String, Future> futures;
    /**
     * The field initializer runs before the constructor body calls init, so the pool is built with
     * 5 threads.
     */
    public int maxThreads = 5;
    public Map<String, DownloadTask> tasks = new HashMap<>();

    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance.
     */
    public static volatile DownloadManager instance;

    public DownloadManager() {
        // Uses the application context and builds a separate manager that is not the shared
        // instance.
        this(CallShowApplication.Companion.getContext(), null);
    }

    public static DownloadManager getInstance(Context context, InputStream policyStream) {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                // The second check under the lock stops two racing threads from each building a
                // manager; once the instance exists, the context passed to later calls is ignored.
                if (instance == null) {
                    instance = new DownloadManager(context, policyStream);
                }
            }
        }
        return instance;
    }

    public static DownloadManager getInstance(Context context) {
        return getInstance(context, null);
    }

    public DownloadTask findTask(String id) {
        return this.tasks.get(id);
    }

    @Override
    public DownloadTask getTask(String id) {
        DownloadTask findTask = findTask(id);
        if (findTask != null) {
            // Only a task with status 6 is reset to -1 and resubmitted; a task with any other
            // status is returned without being resubmitted.
            if (findTask.getStatus() == 6) {
                findTask.setStatus(-1);
                this.futures.put(findTask.getId(), this.executor.submit(findTask));
            }
        } else {
            // A task not held in memory is rebuilt from its stored record, cached and submitted;
            // the method returns null when the id is in neither place.
            findTask = loadFromDb(id);
            if (findTask != null) {
                findTask.setStatus(-1);
                this.tasks.put(id, findTask);
                this.futures.put(findTask.getId(), this.executor.submit(findTask));
            }
        }
        return findTask;
    }

    @Override
    public DownloadTask start(DownloadTask downloadTask, DownloadListener downloadListener) {
        DownloadTask findTask = this.tasks.get(downloadTask.getId());
        if (findTask != null) {
            // A task already at status 6 or 2 is returned and no second copy is submitted; a task
            // with any other status is replaced by the new one.
            if (findTask.getStatus() == 6 || findTask.getStatus() == 2) {
                Log.d("WMNBVCYJB", "task already exist");
                return findTask;
            }
            this.tasks.remove(downloadTask.getId());
        }
        this.tasks.put(downloadTask.getId(), downloadTask);
        // Status, store and listener are set before submit, so the task already has them when a
        // pool thread runs it.
        downloadTask.setStatus(0);
        downloadTask.setDbStore(this.dbStore);
        downloadTask.setListener(downloadListener);
        // A record is stored only when none exists for this id; an existing record, with its saved
        // sizes, is left untouched.
        if (loadFromDb(downloadTask.getId()) == null) {
            DownloadRecord record = new DownloadRecord(downloadTask.getId(), downloadTask.getCompletedSize(), downloadTask.getTotalSize(), downloadTask.getSaveDir(), downloadTask.getUrl(), downloadTask.getFileName(), downloadTask.getStatus());
            this.dbStore.update(record);
        }
        this.futures.put(downloadTask.getId(), this.executor.submit(downloadTask));
        // Returns null after submitting a new task, and the existing task only in the case above.
        return null;
    }

    public final void init() {
        this.executor = Executors.newFixedThreadPool(this.maxThreads);
        this.futures = new HashMap<>();
        this.dbStore = new DownloadDbStore(this.context);
    }

    public DownloadTask loadFromDb(String id) {
        DownloadRecord find = this.dbStore.find(id);
        if (find != null) {
            return DownloadTask.fromRecord(find);
        }
        return null;
    }

    public DownloadManager(Context context, InputStream policyStream) {
        this.context = context;
        init();
    }
}
