/*
 * Keeps the process-wide list of offline download tasks in static state, loads it lazily from
 * SharedPreferences and writes it back after each change. The stored value is "version|" followed
 * by a Base64 Java-serialized list. Each task's online and offline playlist text is kept in files
 * under its task directory rather than in the serialized list, and passes through
 * Log2.encode/decode with xorKey. Task operations call loadTasks first, then mutate tasks while
 * holding lock and persist with saveTasks. adjustFileExtensions is a one-time migration whose
 * counters drive getProgress, and nextTaskToDownload picks work, preferring running tasks over
 * ready ones.
 */
package app.m3u8;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.jaldelio.playProxy.OfflineTask;
import com.jaldelio.playProxy.OfflineTaskStatus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class OfflineTaskStore {
    /**
     * Monitor held by task mutations, by saveTasks and by the extension migration; loadTasks
     * synchronizes on the class object instead.
     */
    public static final Object lock = new Object();
    /**
     * Key used by both saveString and loadString, so playlist files only read back correctly with
     * the key that wrote them.
     */
    public static byte[] xorKey = new byte[24]; // placeholder, the real key goes here
    /**
     * Null means not loaded yet; loadTasks replaces it with a list, an empty one if loading fails.
     */
    public static List<OfflineTask> tasks = null;
    /**
     * Storage format version: 0 means task files may still carry extensions and
     * adjustFileExtensions must run, 1 means that migration is done.
     */
    public static int version = 0;
    /**
     * Files handled so far by adjustFileExtensions, counted whether or not a rename was needed.
     */
    public static int renamedFileNum;
    /**
     * Expected file count for the migration: downloaded ts per task plus two playlist files each.
     */
    public static int totalTsNum;

    static {
        Log2.log("m3u8","OTask constructor");
    }

    /**
     * Deletes children before their directory, because File.delete does not remove a non-empty
     * directory. Exceptions are logged, not thrown.
     */
    public static void deleteFileOrFolder2(String fileOrDirPath) {
        try {
            File file = new File(fileOrDirPath);
            if (file.exists()) {
                if (!file.isFile()) {
                    // Something that exists but is neither a regular file nor a directory is left
                    // in place.
                    if (!file.isDirectory()) {
                        return;
                    }
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        File f = files[i];
                        deleteFileOrFolder2(f.getAbsolutePath());
                    }
                }
                // Runs for plain files and, after the recursion, for directories; a false result
                // from File.delete is not reported.
                file.delete();
            }
        }
        catch (Exception ex) {
            Log2.log("m3u8",String.format(Locale.US,"deleteFileOrFolder(%s) failed: %s",fileOrDirPath,ex.toString()));
        }
    }

    /**
     * Runs its body only while tasks is null, so later calls return at once.
     */
    public static synchronized void loadTasks(Context context) {
        if (tasks == null) {
            try {
                SharedPreferences prefs = context.getSharedPreferences("com.jaldelio.playProxy.offlineTasks", Context.MODE_PRIVATE);
                String ret = prefs.getString("tasks", "");
                // With nothing stored there is nothing to migrate, so the store starts at version
                // 1.
                if (Log2.isEmpty(ret)) {
                    tasks = new ArrayList<>();
                    version = 1; // no tasks at all, so we need not renaming ts files.
                }
                else {
                    String[] arr = ret.split("\\|");
                    // For "1|rO0AB..." version becomes 1 and the payload is the text after the
                    // bar; a value without a bar is read whole as Base64 with version 0.
                    if (arr.length == 2) {
                        OfflineTaskStore.version = Integer.parseInt(arr[0], 10);
                        ret = arr[1];
                    }
                    else {
                        OfflineTaskStore.version = 0;
                    }

                    byte []buffer = Base64.decode(ret, Base64.DEFAULT);
                    ByteArrayInputStream bai = new ByteArrayInputStream(buffer);
                    ObjectInputStream in = new ObjectInputStream(bai);

                    tasks = (List<OfflineTask>)in.readObject();
                    int size = tasks.size();
                    for (int i = 0; i < size; i++) {
                        OfflineTask task = tasks.get(i);
                        // Playlists come from the task directory files; a missing file yields ""
                        // because loadString returns "" on failure. getTaskDir also creates the
                        // directory here.
                        String onlineContent = loadString(OfflineTaskStore.getTaskDir(task) + "/online");
                        String offlineContent = loadString(OfflineTaskStore.getTaskDir(task) + "/offline");
                        task.setOnlineM3u8(onlineContent);
                        task.setOfflineM3u8(offlineContent);
                    }

                    in.close();
                    bai.close();
                }
            } catch (Exception e) {
                // Any parse or deserialization failure drops all tasks and starts empty; version
                // keeps whatever value it had reached.
                tasks = new ArrayList<>();
                Log2.log("m3u8", "loadTasks failed: " + e.toString());
            }
            Log2.log("m3u8", "OTask loaded tasks, version:"+String.valueOf(version));
        }
    }

    /**
     * Encodes the text, then overwrites the file with its UTF-8 bytes; returns false and logs on
     * any exception.
     */
    public static boolean saveString(String text, String filePath) {
        try {
            text = Log2.encode(text, xorKey);
            File file = new File(filePath);
            FileOutputStream stream = new FileOutputStream(file);
            stream.write(text.getBytes("UTF-8"));
            stream.close();
            return true;
        } catch (Exception e) {
            Log2.log("m3u8", "saveString failed: " + e.toString());
        }
        return false;
    }

    /**
     * Returns "" on any failure, so callers cannot tell a missing file from an unreadable one.
     */
    public static String loadString(String filePath) {
        try {
            FileInputStream stream = new FileInputStream(filePath);
            return Log2.decode(Log2.readString(stream), xorKey);
        } catch (Exception e) {
            Log2.log("m3u8", "loadString failed: " + e.toString());
        }
        return "";
    }

    /**
     * Builds saveDir/resourceId/bitrate, e.g. "/data/off", "r1", 1500 gives "/data/off/r1/1500",
     * and creates the folder if absent, even when called only to look up or delete it.
     */
    public static String getTaskDir(OfflineTask task) {
        String ret = task.getSaveDir()+"/"+task.getResourceId()+"/"+String.valueOf(task.getBitrate());
        File folder = new File(ret);
        if (folder.exists() == false) {
            folder.mkdirs();
        }
        return ret;
    }

    public static void adjustFileExtensions(Context context) {
        loadTasks(context);
        synchronized (lock) {
            // Once version is above 0, set here or by loadTasks for an empty store, the migration
            // never runs again.
            if (version > 0) {
                return;
            }
            try {
                Log2.log("m3u8","adjust file extension start");
                // Counters are reset before the total is summed, so getProgress starts from 0 on
                // each run.
                renamedFileNum = 0;
                totalTsNum = 0;
                // save the statistics before update, so that the user will see the progress.
                int size = tasks.size();
                // Example: two tasks with 10 and 5 downloaded ts give totalTsNum 17.
                for (int i = 0; i < size; i++) {
                    OfflineTask task = tasks.get(i);
                    // 2 = online+offline m3u8 file of each task, not counted in ts file.
                    totalTsNum += task.getTsDownloadedNum() + 2;
                }

                for (int i = 0; i < size; i++) {
                    String taskDir = getTaskDir(tasks.get(i));
                    File folder = new File(taskDir);
                    // getTaskDir has just created the folder, so this skips only a failed mkdirs
                    // or a non-directory at that path.
                    if (folder.exists() == false || folder.isDirectory() == false) {
                        continue;
                    }

                    File[] files = folder.listFiles();
                    for (int j = 0; j < files.length; j++) {
                        File file = files[j];
                        if (file.exists() && file.isFile()) {
                            String oldName = file.getPath();
                            String newName = Log2.changeExtension(oldName, "");
                            // Renames only when stripping the extension changes the name beyond
                            // case; the renameTo result is not checked.
                            if (oldName.equalsIgnoreCase(newName) == false) {
                                file.renameTo(new File(newName));
                             }
                            renamedFileNum += 1;
                        }
                    }
                }

                // Set before saveTasks so the stored prefix becomes "1|" and a restart skips the
                // migration; an exception before here leaves version 0 and a later call starts
                // over.
                version = 1; // rename is finished
                saveTasks(context);
                Log2.log("m3u8",String.format(Locale.US,"adjust file extension start finish, file num:%d/%d",renamedFileNum,totalTsNum));
            } catch (Exception ex) {
                Log2.log("m3u8","adjustFileExtension failed: "+ex.toString());
            }
        }
    }

    /**
     * A task whose id matches an existing one, ignoring case, is dropped and nothing is saved.
     */
    public static void addTask(Context context, OfflineTask task) {
        loadTasks(context);
        synchronized (lock) {
            if (OfflineTaskStore.hasTask(context, task.getTaskId()) == false) {
                Log2.log("m3u8",String.format(Locale.US,"add task: %s",task.getTaskId()));
                tasks.add(task);
                saveTasks(context);
            }
        }
    }

    /**
     * Returns the first task whose id matches ignoring case, or null if none does.
     */
    public static OfflineTask findTask(Context context, String taskId) {
        loadTasks(context);
        synchronized (lock) {
            OfflineTask outTask = null;
            int size = tasks.size();
            for (int i = 0; i < size; i++) {
                OfflineTask task = tasks.get(i);
                if (task.getTaskId().equalsIgnoreCase(taskId)) {
                    outTask = task;
                    break;
                }
            }
            return outTask;
        }
    }

    /**
     * Example: 45 of 100 files gives 0.45. The ratio is capped at 0.9999 so only a finished
     * migration reports 1, and 0 is returned before totalTsNum is set.
     */
    public static double getProgress(Context context) {
        loadTasks(context);
        if (version > 0) {
            return 1; // rename finished
        }
        if (totalTsNum == 0) {
            return 0;
        }
        double p = (double)(renamedFileNum) * 1.0 / (double)(totalTsNum);
        if (p > 0.9999) {
            p = 0.9999;
        }
        return p;
    }

    /**
     * Reads tasks without taking lock; addTask calls it while already holding lock.
     */
    public static boolean hasTask(Context context, String taskId) {
        loadTasks(context);
        int size = tasks.size();
        for (int i = 0; i < size; i++) {
            if (tasks.get(i).getTaskId().equalsIgnoreCase(taskId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The downloaded count doubles as the index of the next URL, e.g. with 3 downloaded it returns
     * the entry at index 3. The ts list must already be filled, as nextTaskToDownload does.
     */
    public static String currentTsUrl(OfflineTask task) {
        synchronized (lock) {
            return task.getTsTasks().get(task.getTsDownloadedNum());
        }
    }

    /**
     * Cancels downloads with a null id, deletes every task directory, then saves the empty list.
     */
    public static void removeAllTasks(Context context) {
        loadTasks(context);
        synchronized (lock) {
            Log2.log("m3u8","remove all tasks");
            M3u8Downloader.InstanceHolder.INSTANCE.cancelDownload(null);
            int size = tasks.size();
            for (int i = 0; i < size; i++) {
                OfflineTask task = tasks.get(i);
                String dir = OfflineTaskStore.getTaskDir(task);
                OfflineTaskStore.deleteFileOrFolder2(dir);
            }
            tasks.clear();
            saveTasks(context);
        }
    }

    /**
     * Two passes: the first running task with ts left wins, otherwise the first ready one; paused,
     * finished and failed tasks are never returned. The chosen task's ts list is parsed from its
     * online playlist file if empty, and null means no work.
     */
    public static OfflineTask nextTaskToDownload(Context context) {
        loadTasks(context);
        synchronized (lock) {
            OfflineTask task = null;
            int size = tasks.size();
            for (int i = 0; i < size; i++) {
                task = tasks.get(i);
                if (task.getStatus() == OfflineTaskStatus.running
                        && task.getTsDownloadedNum() < task.getTsTotalNum()) {
                    if (task.getTsTasks() == null || task.getTsTasks().size() == 0) {
                        String m3u8str = loadString(OfflineTaskStore.getTaskDir(task) + "/online");
                        task.setTsTasks(Log2.parseTsList(m3u8str));
                    }
                    return task;
                }
            }
            for (int i = 0; i < size; i++) {
                task = tasks.get(i);
                if (task.getStatus() == OfflineTaskStatus.ready
                        && task.getTsDownloadedNum() < task.getTsTotalNum()) {
                    if (task.getTsTasks() == null || task.getTsTasks().size() == 0) {
                        String m3u8str = loadString(OfflineTaskStore.getTaskDir(task) + "/online");
                        task.setTsTasks(Log2.parseTsList(m3u8str));
                    }
                    return task;
                }
            }
        }
        return null;
    }

    public static void saveTasks(Context context) {
        synchronized (lock) {
            try {

                ByteArrayOutputStream bao = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bao);

                out.writeObject(tasks);
                String ret = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
                // The Base64 alphabet and line breaks contain no '|', so loadTasks' split yields
                // exactly two parts.
                ret = String.valueOf(version)+"|"+ret;

                out.close();
                bao.close();
                SharedPreferences prefs = context.getSharedPreferences("com.jaldelio.playProxy.offlineTasks", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("tasks", ret);
                // synchronous write:
                editor.commit();

            } catch (Exception e) {
                // On failure the previously stored value stays in SharedPreferences.
                Log2.log("m3u8", "saveTasks failed: " + e.toString());
            }
        }
    }

    /**
     * Finished and failed tasks are left alone; the change reaches storage only if task is an
     * object held in tasks, since saveTasks serializes that list.
     */
    public static void pauseTask(Context context,OfflineTask task) {
        loadTasks(context);

        if (task == null) {
            return;
        }
        synchronized (lock) {
            if (task.getStatus() == OfflineTaskStatus.finished ||
                    task.getStatus() == OfflineTaskStatus.failed) {
                return;
            }
            Log2.log("m3u8",String.format(Locale.US,"pause task: %s",task.getTaskId()));
            task.setStatus(OfflineTaskStatus.paused);

            M3u8Downloader.InstanceHolder.INSTANCE.cancelDownload(task.getTaskId());
            saveTasks(context);
        }
    }

    /**
     * Running and finished tasks are left alone, so paused, ready and failed tasks can be resumed.
     */
    public static void resumeTask(Context context,OfflineTask task) {
        loadTasks(context);
        if (task == null) {
            return;
        }
        synchronized (lock) {
            if (task.getStatus() == OfflineTaskStatus.running
                    || task.getStatus() == OfflineTaskStatus.finished) {
                return;
            }
            Log2.log("m3u8",String.format(Locale.US,"resume task: %s",task.getTaskId()));
            // there can only be one running task, so the running task is first set back to ready
            Iterator<OfflineTask> taskIterator = tasks.iterator();
            while (taskIterator.hasNext()) {
                OfflineTask t = taskIterator.next();
                if (t.getStatus() == OfflineTaskStatus.running) {
                    t.setStatus(OfflineTaskStatus.ready);
                    // Stops at the first running task it demotes, so only one task is moved back
                    // to ready.
                    break;
                }
            }
            task.setStatus(OfflineTaskStatus.running);
            saveTasks(context);
        }
    }

    public static void removeTask(Context context, OfflineTask task) {
        loadTasks(context);
        if (task == null) {
            return;
        }
        synchronized (lock) {
            Log2.log("m3u8",String.format(Locale.US,"remove task: %s",task.getTaskId()));
            // List.remove drops the first element equal to task by its equals method.
            tasks.remove(task);

            M3u8Downloader.InstanceHolder.INSTANCE.cancelDownload(task.getTaskId());
            // getTaskDir recreates the folder just before it is deleted along with its contents.
            String dir = OfflineTaskStore.getTaskDir(task);
            OfflineTaskStore.deleteFileOrFolder2(dir);
            saveTasks(context);
        }
    }
}
