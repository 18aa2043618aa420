/*
 * Runnable that recursively deletes the path held by an OfflineApi.DeleteHolder and records any
 * thrown exception in that holder's error field.
 */
package app.m3u8;

import com.jaldelio.playProxy.OfflineApi;

public class DeleteFileTask implements Runnable {
    public final OfflineApi.DeleteHolder holder;

    public DeleteFileTask(OfflineApi.DeleteHolder holder) {
        this.holder = holder;
    }
    @Override
    public void run() {
        try {
            OfflineTaskStore.deleteFileOrFolder2(holder.path);
        }
        catch (Exception ex) {
            holder.error = ex;
        }
    }
}
