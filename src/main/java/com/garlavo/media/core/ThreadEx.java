package com.garlavo.media.core;

/**
 * class ThreadEx for thread start and stop.
 *
 */
public class ThreadEx extends Thread
{
    /**
     * Only a flag; the run loop must poll isRunning for stopAndWait to end the thread.
     */
    private boolean mIsRunning = false;
    
    /**
     * Marks the thread as running and starts it.
     */
    @Override
    public synchronized void start()
    {
        mIsRunning = true;
        super.start();
    }
    
    /**
     * Get the state if the thread is running.
     */
    public synchronized boolean isRunning()
    {
        return mIsRunning;
    }
    
    /**
     * Get the state if the thread is NOT running.
     */
    public synchronized boolean isStop()
    {
        return !mIsRunning;
    }
    
    /**
     * Stop the thread and wait until the thread terminated.
     */
    public void stopAndWait()
    {
        // Flag is cleared under the lock, but join is outside it, so isRunning stays callable
        // while waiting.
        synchronized (this)
        {
            mIsRunning = false;
        }
        
        try
        {
            // Blocks until run returns; interruption is printed and the method returns without
            // waiting further.
            join();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }
}
