package app.download.task;

/**
 * Holds the app-wide FallbackListener of the download tasks (none unless one is set).
 */
public class TaskManager {

    private static final TaskManager INSTANCE = new TaskManager();

    private volatile FallbackListener fallbackListener;

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    public FallbackListener getFallbackListener() {
        return fallbackListener;
    }

    public void setFallbackListener(FallbackListener fallbackListener) {
        this.fallbackListener = fallbackListener;
    }
}
