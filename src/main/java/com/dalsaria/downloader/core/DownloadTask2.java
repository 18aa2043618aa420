/*
 * Downloads the file of one DownloadEntry over HTTP into the file that the DownloadCallback
 * storage gives for the entry's url. A download resumes from the entry's currentLength with a
 * Range header, and each try moves between the main url and two backup urls. run() calls
 * download() repeatedly until a pass sets finished or trytimes reaches maxTryTimes. Each pass
 * picks its url from trytimes, writes the body into a memory-mapped region or straight into the
 * file, then checks the file length and an optional md5. The entry is the shared state: download()
 * changes its status, lengths and trytimes, and reports progress, pause, cancel or completion to
 * the listener.
 */
package com.dalsaria.downloader.core;

import android.text.TextUtils;
import android.util.Log;

import app.download.DownloadCallback;
import app.download.task.FallbackListener;
import app.download.task.TaskManager;
import app.download.util.StorageUtils;
import app.download.util.UrlHelper;

import com.dalsaria.downloader.entities.DownloadEntry;
import com.dalsaria.downloader.entities.DownloadStatus;
import com.dalsaria.update.util.UpdateLogger;
import com.dalsaria.update.util.UpdateStats;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

/**
 * One instance serves one entry, and finished, the streams and the channel live on the instance,
 * so they carry over from one pass of download() to the next.
 */
public class DownloadTask2 implements Runnable {

    /**
     * Tries 0, 1 and 2 select url, reurl and reurl2. The test trytimes < maxTryTimes - 1 asks
     * whether another try remains, so the last try is the one with trytimes == 2.
     */
    private int maxTryTimes = 3;

    /**
     * Set to true once a pass reaches a final outcome (paused, cancelled, completed or reset);
     * false makes run() call download() again.
     */
    private boolean finished = false;

    private File destFile;

    private final DownloadListener listener;

    private DownloadCallback storage;
    /**
     * Read from TaskManager at the start of run(); when it is present, the last try also accepts a
     * 302 reply and a file whose md5 differs.
     */
    private FallbackListener fallbackListener;

    public DownloadTask2(DownloadEntry entry, DownloadListener listener, DownloadCallback storage) {
        this.storage = storage;
        this.downloadEntry = entry;
        this.listener = listener;
        System.currentTimeMillis();
        // The file is keyed by the main url only, so the backup urls write into the same file.
        destFile = storage.getFile(entry.url);
    }

    private DownloadEntry downloadEntry;
    InputStream inputStream;
    private FileChannel channel;
    private int startOffset;

    /**
     * Performs one try and reports its result only through the entry's fields, finished and the
     * listener; it never returns a value or throws.
     */
    private void download() {
        RandomAccessFile destAccessFile = null;
        BufferedInputStream bis = null;
        int response = HttpURLConnection.HTTP_OK;
        HttpURLConnection connection = null;
        try {
            // Clearing both flags here means a cancel or pause set before this pass starts is
            // dropped; only one set during the read loop stops the transfer.
            downloadEntry.status = DownloadStatus.downloading;
            downloadEntry.isCannceled = false;
            downloadEntry.isPaused = false;

            // A missing file makes resetEntry zero the lengths and count a try, so a lost partial
            // file restarts from byte 0 on the next url.
            if (!destFile.exists()) {
                resetEntry(downloadEntry);
                destFile = storage.getFile(downloadEntry.url);
                log("destFile is not exist");
            }

            String downloadurl = null;
            UpdateLogger.log("trytimes" + downloadEntry.trytimes);
            // Backup urls also reset currentLength, so they start from byte 0 and send no Range
            // header. For example, trytimes 1 with an empty reurl leaves connection null, and the
            // fallback below then uses the main url.
            switch (downloadEntry.trytimes) {
                case 0:
                    downloadurl = UrlHelper.rewriteUrl(downloadEntry.url.trim());
                    connection = (HttpURLConnection) (new URL(downloadurl.trim())).openConnection();
                    break;
                case 1:
                    if (!TextUtils.isEmpty(downloadEntry.reurl)) {
                        downloadurl = UrlHelper.rewriteUrl(downloadEntry.reurl.trim());
                        connection = (HttpURLConnection) (new URL(downloadurl.trim())).openConnection();
                        downloadEntry.currentLength = 0;
                    }
                    break;
                case 2:
                    if (!TextUtils.isEmpty(downloadEntry.reurl2)) {
                        downloadurl = UrlHelper.rewriteUrl(downloadEntry.reurl2.trim());
                        connection = (HttpURLConnection) (new URL(downloadurl.trim())).openConnection();
                        downloadEntry.currentLength = 0;
                    }
                    break;
                default:
                    downloadurl = UrlHelper.rewriteUrl(downloadEntry.url.trim());
                    connection = (HttpURLConnection) (new URL(downloadurl.trim())).openConnection();
                    break;
            }

            Log.e("xcccc", "tempUrl:" + downloadurl);
            log("downloadurl: " + downloadurl);
            // Reached when the chosen backup url was empty, so this try falls back to the main
            // url.
            if (null == connection) {
                downloadurl = UrlHelper.rewriteUrl(downloadEntry.url.trim());
                connection = (HttpURLConnection) (new URL(downloadurl.trim())).openConnection();
            }
            // tempurl keeps the url this pass actually used; it is what fallbackListener.onAccept
            // receives.
            downloadEntry.tempurl = downloadurl;
            // Example: currentLength 0 gives -1, which the check below turns into 0; an offset
            // past the last byte of a known total is also reset to 0.
            startOffset = downloadEntry.currentLength - 1;

            if (downloadEntry.totalLength <= 0 || startOffset < 0) {
                startOffset = 0;
            } else if (startOffset > downloadEntry.totalLength - 1) {
                startOffset = 0;
            }

            connection.setDefaultUseCaches(false);//不使用缓存
            connection.setUseCaches(false);//不使用本地缓存
            //因为只需要读取，所以不用写入数据
            connection.setDoOutput(false);
            connection.setDoInput(true);
            //处理http Url之间的重定向
            connection.setInstanceFollowRedirects(false);
            //设置请求的方法
            connection.setRequestMethod("GET");
            //设置连接超时时间
            connection.setConnectTimeout(5000);//5s联网超时
            connection.setReadTimeout(5000);
            // Asking for the identity encoding keeps the body uncompressed, so the bytes read
            // match Content-Length, the file length and the Range offsets.
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Accept-Encoding", "identity");
            // 设置断点续传的开始位置
            //当第一次下载的时候，开始位置为默认值是0，不会改变原来的请求。
            //当下载再次开始的时候，会在原来开始位置上。
            if (downloadEntry.currentLength != 0) {
                // Example: with currentLength 4096 the header is "bytes=4096-", and a 206 reply
                // then carries only the bytes from offset 4096 on.
                connection.setRequestProperty("Range", "bytes=" + downloadEntry.currentLength + "-");
            }
            UpdateLogger.log("currentLength:" + downloadEntry.currentLength);
            connection.connect();
            //=================建立连接成功=================
            response = connection.getResponseCode();
            String responseMessage = connection.getResponseMessage();
            UpdateLogger.log("responseCode:" + response);
            // Runs the shell chmod so the file gets mode 644 (owner read/write, everyone else
            // read); any IOException from it is ignored.
            chmodFile(destFile.getPath());
            // Applies only when the download dir lies under the app's cache dir. Example: a 100 MB
            // reply needs at least 264 MB free there, or the pass throws IOException("space"),
            // which the catch block below handles.
            long availableSize = StorageUtils.getAvailableSize(storage.getDownloadDir());
            if (storage.getDownloadDir().contains(storage.getContext().getCacheDir().toString())                //存放在cache目录
                    && availableSize < 2 * connection.getContentLength() + 64 * 1024 * 1024) {//可用空间小于文件大小两倍+64M
                throw new IOException("space");
            }
            // Accepted replies are 206, 200, and 302 only on the last try (trytimes 2); any other
            // code goes to the retry branch.
            if (response == HttpURLConnection.HTTP_PARTIAL || response == HttpURLConnection.HTTP_OK || (response == 302 && downloadEntry.trytimes == maxTryTimes - 1)) {
                if (response == 302 && downloadEntry.trytimes == maxTryTimes - 1 && fallbackListener != null) {
                    log(downloadEntry.packName + " responseCode: 302 ,still download because of last downloading");
                }
                // The total is set only on the first reply; a later 206 reply reports just the
                // remaining bytes, so the stored total is kept.
                if (downloadEntry.totalLength == 0) {
                    // no Content-Length (a chunked reply) gives -1: the total stays 0 until the end
                    downloadEntry.totalLength = Math.max(connection.getContentLength(), 0);
                }

                destAccessFile = new RandomAccessFile(destFile, "rw");

                // For a ranged reply this is the remaining byte count, which is why the mapping
                // below starts at currentLength and spans exactly remainCount bytes.
                int remainCount = connection.getContentLength();
                channel = destAccessFile.getChannel();
                // a reply of unknown length can't be mapped ahead, so its bytes are written as they come
                MappedByteBuffer buff = remainCount < 0 ? null : channel.map(FileChannel.MapMode.READ_WRITE, downloadEntry.currentLength, remainCount);
                // The seek matters only for unmapped writes through destAccessFile; the mapped
                // buffer writes at its own position.
                destAccessFile.seek(downloadEntry.currentLength);

                // 3Kb buffer
                byte[] buffer = new byte[3 * 1024];
                int bytesRead;
                inputStream = connection.getInputStream();
                bis = new BufferedInputStream(inputStream);

                // The flags are checked once per 3 KB chunk, so a pause or cancel takes effect
                // after at most one more chunk.
                while (!downloadEntry.isCannceled && !downloadEntry.isPaused) {
                    bytesRead = bis.read(buffer, 0, 3 * 1024);
                    if (bytesRead == -1) {
                        break;
                    }
                    if (buff != null) {
                        buff.put(buffer, 0, bytesRead);
                    } else {
                        destAccessFile.write(buffer, 0, bytesRead);
                    }
                    // currentLength grows after every chunk, so after a pause it equals the bytes
                    // already written and the next pass resumes there through Range.
                    downloadEntry.currentLength += bytesRead;
                    listener.onProgress(downloadEntry.currentLength);
                }

                bis.close();
                // For a reply of unknown length, the total becomes the received byte count, but
                // only when the stream ended by itself.
                if (remainCount < 0 && !downloadEntry.isPaused && !downloadEntry.isCannceled) {
                    downloadEntry.totalLength = downloadEntry.currentLength;
                }
                // The checks run when every byte arrived, or when the loop ended at end of stream
                // rather than through a pause or cancel.
                if (downloadEntry.currentLength == downloadEntry.totalLength || (!downloadEntry.isPaused && !downloadEntry.isCannceled)) {
                    //校验文件大小是否一致，不一致则重新下载
                    if (destFile.length() != downloadEntry.totalLength) {
                        // While tries remain, a length mismatch deletes the file and moves on to
                        // the next url; on the last try the entry is paused instead.
                        if (downloadEntry.trytimes < maxTryTimes - 1) {
                            log(downloadEntry.packName + " downloading failed: downloading file length is not the same");
                            switchToBackupUrl(this.downloadEntry, destFile);
                        } else {
                            downloadEntry.isPaused = true;
                            downloadEntry.status = DownloadStatus.paused;
                            listener.onPaused();
                            finished = true;
                        }
                        UpdateStats.reportFailure(storage.getContext(), downloadurl, response, responseMessage);
                    } else if (!TextUtils.isEmpty(downloadEntry.md5v)) {
                        // computeMd5 returns "" on any failure, which never equals a non-empty
                        // md5v, so a hashing failure counts as a mismatch.
                        String downloadMd5 = computeMd5(destFile);
                        if (!downloadMd5.equals(downloadEntry.md5v)) {
                            UpdateStats.reportFailure(storage.getContext(), downloadEntry.url, response, responseMessage);
                        }
                        // There are three outcomes. A mismatch with tries left switches url. A
                        // mismatch on the last try without a fallback pauses. Everything else
                        // completes.
                        if (!downloadMd5.equals(downloadEntry.md5v) && downloadEntry.trytimes < maxTryTimes - 1) {
                            log(downloadEntry.packName + " downloading failed: md5 is not the same");
                            switchToBackupUrl(this.downloadEntry, destFile);
                        } else if (!downloadMd5.equals(downloadEntry.md5v) && fallbackListener == null) {
                            // only a fallback listener may accept a file whose md5 still differs
                            downloadEntry.isPaused = true;
                            downloadEntry.status = DownloadStatus.paused;
                            listener.onPaused();
                            finished = true;
                        } else {
                            // A mismatched file is handed to the fallback only on the last try,
                            // and it is then still marked completed.
                            if (!downloadMd5.equals(downloadEntry.md5v) && downloadEntry.trytimes == maxTryTimes - 1 && fallbackListener != null) {
                                fallbackListener.onAccept(downloadEntry.tempurl, destFile);
                            }
                            downloadEntry.progress = 100;
                            downloadEntry.status = DownloadStatus.completed;
                        }
                    } else {
                        log(downloadEntry.packName + " download success: " + "trytimes: " + downloadEntry.trytimes + " ");
                        downloadEntry.progress = 100;
                        downloadEntry.status = DownloadStatus.completed;
                    }
                }
            } else {
                UpdateStats.reportFailure(storage.getContext(), downloadurl, response, responseMessage);
                log(downloadEntry.packName + " download connection return responseCode: " + response + " tryTimes: " + downloadEntry.trytimes);
                // A rejected status code only counts a try; finished stays false, so run() loops
                // into the next url.
                if (downloadEntry.trytimes < maxTryTimes - 1) {
                    finished = false;
                    downloadEntry.trytimes++;
                } else {
                    downloadEntry.isPaused = true;
                    downloadEntry.status = DownloadStatus.paused;
                    listener.onPaused();
                    finished = true;
                    Log.e("xcccc","全部失败"+"暂停");
                }
            }
            //根据下载结果通知回调
            if (downloadEntry.isPaused && downloadEntry.currentLength != downloadEntry.totalLength) {
                downloadEntry.status = DownloadStatus.paused;
                listener.onPaused();
                finished = true;
            } else if (downloadEntry.isCannceled) {
                listener.onCancelled();
                downloadEntry.status = DownloadStatus.cancelled;
                finished = true;
            } else if (downloadEntry.status == DownloadStatus.completed) {
                log(downloadEntry.packName + "downloading finish  tryTimes: " + downloadEntry.trytimes);
                listener.onCompleted();
                finished = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            log(downloadEntry.packName + " downloading IO Exception: " + e.toString());
            // The first text is the IOException thrown by the space check above. Storage errors
            // also tell the fallback and delete the file through switchToBackupUrl before the
            // retry count is checked.
            if (e.toString().contains("space") || e.toString().contains("No such file")) {
                if (fallbackListener != null) {
                    fallbackListener.onStorageError(this.downloadEntry);
                }
                switchToBackupUrl(this.downloadEntry, destFile);
            }
            if (downloadEntry.trytimes < maxTryTimes - 1) {
                finished = false;
                downloadEntry.trytimes++;
            } else {
                downloadEntry.isPaused = true;
                downloadEntry.status = DownloadStatus.paused;
                listener.onPaused();
                finished = true;
                Log.e("xcccc","全部失败"+"暂停");
            }
        } catch (NullPointerException e) {
            // A NullPointerException puts the entry back to waiting with every counter and
            // trytimes at 0, and stops run(), so the entry can be started over.
            log(downloadEntry.packName + " download Exception: " + e.toString());
            downloadEntry.progress = 0;
            downloadEntry.currentLength = 0;
            downloadEntry.totalLength = 0;
            downloadEntry.status = DownloadStatus.waiting;
            downloadEntry.trytimes = 0;
            finished = true;
        } catch (Exception e) {
            e.printStackTrace();
            log(downloadEntry.packName + " download Exception: " + e.toString());
            // Any other exception moves on to the next url while tries remain, and pauses on the
            // last try.
            if (downloadEntry.trytimes < maxTryTimes - 1) {
                finished = false;
                switchToBackupUrl(this.downloadEntry, destFile);
            } else {
                downloadEntry.isPaused = true;
                downloadEntry.status = DownloadStatus.paused;
                listener.onPaused();
                finished = true;
                Log.e("xcccc","全部失败"+"暂停");
            }
        } finally {
            // Close errors are swallowed, so the trytimes reset and handleFileStatus below always
            // run.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bis != null) {
                    bis.close();
                }
                if (destAccessFile != null) {
                    destAccessFile.close();
                }
                if (channel != null) {
                    channel.close();
                }
            } catch (Exception e2) {
            }
            // 下载结束（暂停、取消、完成或出错）时重置重试次数
            if (null != downloadEntry && (downloadEntry.status == DownloadStatus.paused || downloadEntry.status == DownloadStatus.cancelled||downloadEntry.status == DownloadStatus.completed || downloadEntry.status == DownloadStatus.error )) {
                downloadEntry.trytimes = 0;
            }
            // Runs after every pass, so a cancelled or errored file is removed and a kept file's
            // path is stored, even between retries.
            handleFileStatus(destFile);
        }
    }

    @Override
    public void run() {
        fallbackListener = TaskManager.getInstance().getFallbackListener();
        // At most three passes, unless a pass resets trytimes: the NullPointerException handler
        // resets it to 0 but also sets finished.
        while (!finished && downloadEntry.trytimes < maxTryTimes) {
            log("download start: \n"
                    + "trytimes: " + downloadEntry.trytimes
                    + " packnames: " + downloadEntry.packName);
            download();
        }
    }

    /**
     * Cancelled clears the counters and deletes the file. Error deletes the file but keeps the
     * counters. Every other status stores the path of a file that exists.
     */
    private void handleFileStatus(File file) {
        DownloadStatus status = downloadEntry.status;
        if (status == DownloadStatus.cancelled) {
            UpdateLogger.record("refreshData", "file" + file.getAbsolutePath());
            downloadEntry.progress = 0;
            downloadEntry.currentLength = 0;
            downloadEntry.totalLength = 0;
            if (file.exists()) {
                downloadEntry.filePath = "";
                file.delete();
            }
        } else if (status == DownloadStatus.error) {
            if (file.exists()) {
                file.delete();
            }
        } else {
            if (file.exists()) {
                downloadEntry.filePath = file.getAbsolutePath();
            }
        }
    }

    /**
     * Like switchToBackupUrl but keeps the file, since it is used only when the file is already
     * missing.
     */
    private void resetEntry(DownloadEntry entry) {
        entry.progress = 0;
        entry.currentLength = 0;
        entry.totalLength = 0;
        entry.status = DownloadStatus.downloading;
        entry.trytimes++;
    }

    /**
     * Starts the next try from zero: it clears the counters, counts a try, deletes the partial
     * file and blanks filePath so no stale path stays on the entry.
     */
    private void switchToBackupUrl(DownloadEntry entry, File file) {
        entry.progress = 0;
        entry.currentLength = 0;
        entry.totalLength = 0;
        entry.status = DownloadStatus.downloading;
        entry.trytimes++;
        if (file.exists()) {
            entry.filePath = "";
            file.delete();
        }
        // an empty file again, so the next try does not count the missing file as one more try
        storage.getFile(entry.url);
        UpdateLogger.log("切换下载链接：" + entry.url);
    }

    private void chmodFile(String filePath) {
        try {
            String command = "chmod 644 " + filePath;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
        }
    }

    /**
     * onProgress receives the running total of bytes in the file (currentLength), not the size of
     * the last chunk.
     */
    interface DownloadListener {
        void onProgress(int currentBytes);

        void onPaused();

        void onCancelled();

        void onCompleted();
    }

    private void log(String message) {
    }

    /**
     * Hashes the file in 10 KB blocks and returns the digest as lowercase hex, or "" if the digest
     * or the file read fails.
     */
    private static String computeMd5(File target) {
        byte[] buffer = new byte[10 * 1024];
        MessageDigest digester;

        try {
            digester = MessageDigest.getInstance("md5");

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

        int length;
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(target);
            while ((length = fis.read(buffer)) != -1) {
                digester.update(buffer, 0, length);
            }
            byte[] bytes = digester.digest();
            StringBuffer stringBuffer = new StringBuffer();
            for (byte b : bytes) {
                // Masking with 0xFF makes the byte unsigned, and single digits are padded: byte
                // 0x0a becomes "a", then "0a", so a 16-byte digest always gives 32 characters.
                String bt = Integer.toHexString(0xFF & b);
                if (bt.length() == 1) {
                    stringBuffer.append(0);
                }
                stringBuffer.append(bt);
            }
            return stringBuffer.toString();

        } catch (Exception e) {
            e.printStackTrace();
            return "";

        } finally {
            try {
                if (null != fis) {
                    fis.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
