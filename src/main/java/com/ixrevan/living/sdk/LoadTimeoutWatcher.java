/*
 * Polls a deadline every 500 ms on a background loop and calls the listener once when the deadline
 * passes. startLoad arms a deadline relative to now and cancelLoad disarms it. Both write under
 * the loop's lock, which the loop also holds while checking. The loop starts on ExecutorHolder's
 * executor in the constructor and runs until its stopped flag is set.
 */
package com.ixrevan.living.sdk;

public class LoadTimeoutWatcher
{
  public LoadTimeoutListener timeoutListener;
  public LoadThread loadThread = null;
  
  public void cancelLoad()
  {
    LoadThread thread = this.loadThread;
    synchronized (thread.lock)
    {
      thread.timing = false;
      thread.deadline = -1L;
    }
  }
  
  /**
   * Example: startLoad(60000) at time T sets the deadline to T + 60000. The timeout fires on the
   * first poll after that, so it can be up to about 500 ms late.
   */
  public void startLoad(long time)
  {
    MpLog.info("LoadAction", "startLoad time:" + time);
    LoadThread thread = this.loadThread;
    long deadline = System.currentTimeMillis() + time;
    synchronized (thread.lock)
    {
      thread.timing = true;
      thread.deadline = deadline;
    }
  }
  
  public LoadTimeoutWatcher(LoadTimeoutListener timeoutListener)
  {
    this.timeoutListener = timeoutListener;
    this.loadThread = new LoadThread();
    ExecutorHolder.getExecutor().execute(this.loadThread);
  }
  
  public static abstract interface LoadTimeoutListener
  {
    public abstract void onTimeout();
  }
  
  public class LoadThread
    extends Thread
  {
    public volatile boolean stopped = false;
    public boolean timing = false;
    public long deadline;
    public Object lock = new Object();
    
    public LoadThread()
    {
      setName("LoadAction_LoadThread");
    }
    
    public void run()
    {
      while (!this.stopped)
      {
        synchronized (this.lock)
        {
          if (this.timing)
          {
            if (System.currentTimeMillis() > this.deadline)
            {
              MpLog.info("LoadAction", "LoadThread  --------------- timeOut");
              // Cleared before the listener runs, so a startLoad inside it arms a new deadline.
              this.timing = false;
              // The listener runs on this loop's thread with the lock held. Java locks are
              // reentrant, so a startLoad or cancelLoad called from inside the listener does not
              // block.
              if (LoadTimeoutWatcher.this.timeoutListener != null) {
                LoadTimeoutWatcher.this.timeoutListener.onTimeout();
              }
            }
          }
        }
        try
        {
          // Sleeping outside the synchronized block keeps startLoad and cancelLoad from waiting
          // long for the lock.
          Thread.sleep(500L);
        }
        catch (InterruptedException e)
        {
          e.printStackTrace();
        }
      }
    }
  }
}
