/*
 * Appends tab-separated log lines to one text file per day inside a log directory. setPath builds
 * that directory, creates it, prunes older files and stores it as the base path. Each level method
 * sends its priority to println, which stamps the time and a one-letter level code. The string
 * println then opens the day's file for appending, writes the line and closes it again, so no
 * writer stays open between calls.
 */
package com.nornezo.module.log;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class FileLogger implements ILogger{
    /**
     * Orders files newest first by last-modified time. Files with equal timestamps compare as 0.
     */
    public class FileComparator implements Comparator<File> {
        public int compare(File file, File newFile) {
            if (file.lastModified() < newFile.lastModified()) {
                return 1;
            }
            return file.lastModified() == newFile.lastModified() ? 0 : -1;
        }
    }
    public static final int ASSERT = 7;

    public static final int DEBUG = 3;

    public static final int ERROR = 6;

    public static final int INFO = 4;

    public static final int VERBOSE = 2;

    public static final int WARN = 5;
    private static final String formatMsg = "%s\t[%s]\t<%s>\t%s";
    /**
     * SimpleDateFormat is not thread-safe, so both shared formatters are only used inside a block
     * synchronized on the formatter itself.
     */
    private static final SimpleDateFormat NAME_FMT = new SimpleDateFormat("MMdd", Locale.CHINESE);
    private static final SimpleDateFormat TIMESTAMP_FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);

    private String mNamePre = "log_";
    private String mBasePath = "";

    @Override
	public void d(String tag, String msg) {
    	println(DEBUG,tag,msg);
		
	}

	@Override
	public void e(String tag, String msg) {
		println(ERROR,tag,msg);
		
	}

	@Override
	public void i(String tag, String msg) {
		println(INFO,tag,msg);
		
	}

	@Override
	public void v(String tag, String msg) {
		println(VERBOSE,tag,msg);
		
	}

	@Override
	public void w(String tag, String msg) {
		println(WARN,tag,msg);
		
	}
	private void println(int priority, String tag, String msg) {

        String timeStamp;
        synchronized (TIMESTAMP_FMT) {
            timeStamp = TIMESTAMP_FMT.format(new Date());
        }
        // Priorities without a case, such as ASSERT, leave line empty, and a blank line is still
        // written.
        String line = "";
        switch (priority) {
            case VERBOSE:
                line = String.format(formatMsg, timeStamp, "V", tag, msg);
                break;
            case DEBUG:
                line = String.format(formatMsg, timeStamp, "D", tag, msg);
                break;
            case INFO:
                line = String.format(formatMsg, timeStamp, "I", tag, msg);
                break;
            case WARN:
                line = String.format(formatMsg, timeStamp, "W", tag, msg);
                break;
            case ERROR:
                line = String.format(formatMsg, timeStamp, "E", tag, msg);
                break;
            default:
                break;
        }
        println(line);
    }
    private void  clearCache(File file, int maxFiles) {
        // listFiles returns null for a missing or unreadable directory, and then nothing is
        // pruned.
        File[] files = file.listFiles();
        if (files != null && files.length >= maxFiles) {
            ArrayList<File> fileArrayList = new ArrayList<File>();
            int i = 0;
            int length = files.length;
            while (i < length) {
                fileArrayList.add(files[i]);
                i++;
            }
            // Sorting newest first puts the kept files at indices 0 to maxFiles-1; with maxFiles 1
            // and three files, indices 1 and 2 are deleted.
            Collections.sort(fileArrayList, new FileComparator());
            for (i = maxFiles; i < fileArrayList.size(); i++) {
                fileArrayList.get(i).delete();
            }
        }
    }
    public void setPath(String path) {

        String cacheDirPath;
        // A null or empty path falls back to the external storage root, and a separator is added
        // when missing, so /sdcard becomes /sdcard/log/.
        if (path == null || TextUtils.isEmpty(path)) {
            path = Environment.getExternalStorageDirectory().getPath();
        }
        if (!path.endsWith(File.separator)) {
            cacheDirPath = path + File.separator;
        } else {
        	cacheDirPath = path;
        }
        cacheDirPath += "log" + File.separator;
        File file = new File(cacheDirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // Only the most recently modified entry in the directory is kept before writing resumes.
        clearCache(file, 1);
        mBasePath = cacheDirPath;
    }
    private Writer getFileWriter() throws IOException {
        String fileName;
        synchronized (NAME_FMT) {
            // The month-and-day suffix gives one file per calendar day, and calls on the same day
            // append to it.
            fileName = mNamePre + NAME_FMT.format(new Date());
        }
        File file = new File(mBasePath, fileName);
        if (!file.exists()) {
            file.createNewFile();
        }
        // The true flag opens the file in append mode; the returned writer must be closed by the
        // caller, which println does in its finally block.
        return new BufferedWriter(new FileWriter(file.getAbsoluteFile(), true), 2048);
    }
    private void println(String line) {
        try {
            Writer writer = getFileWriter();
            try {
                writer.write(line);
                writer.write('\n');
                writer.flush();
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            // Failures are printed and the message is lost; callers never see an exception.
            e.printStackTrace();
        }
    }
}
