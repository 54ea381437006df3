package com.garlavo.media.core;

/**
 * class RealPlayerPosition defines the class to manage player's position.
 *
 */
public class RealPlayerPosition
{
    private final String TAG = "RealPosition";
    
    private long mLastPosition = -1;
    private long mLastRealPosition = -1;
    /**
     * Offset added to (playerPosition - mFirstPosition); rebuilt whenever the player position
     * jumps.
     */
    private long mBasePosition = 0;
    private long mFirstPosition = 0;
    private long mLastTime = -1;
    
    /**
     * Reset the state.
     */
    public void reset()
    {
        mLastPosition = -1;
        mLastRealPosition = -1;
        mBasePosition = 0;
        mFirstPosition = 0;
        mLastTime = -1;
    }
    
    /**
     * Get player's real position since playback start.<br>
     * A jump of 2000 or more from the last position rebases the real position
     * on the elapsed time instead.
     * @param playerPosition position reported by the player, negative if unknown.
     * @return real position, or -1 if playerPosition is negative.
     */
    public long getPlayerPosition(long playerPosition)
    {
        long ret = -1;
        
        if(playerPosition < 0)
        {
            ret =  -1;
        }
        else
        {
            ret = playerPosition - mFirstPosition + mBasePosition;
            long curTime = Util.currentMilliseconds();
            
            // Only jumps of 2000 or more either way rebase; the first call never does, since
            // mLastPosition is -1. Example: last 10000, now 50000 with 300 ms elapsed gives base =
            // last real + 300.
            if(mLastPosition > 0 &&
               !(playerPosition > mLastPosition - 2000 && playerPosition < mLastPosition + 2000))
            {
                mFirstPosition = playerPosition;
                // Elapsed wall time carries the real position across the jump, so it keeps rising
                // instead of following the player's jump.
                mBasePosition = mLastRealPosition + (curTime - mLastTime);
                ret = playerPosition - mFirstPosition + mBasePosition;
                NLog.log(1, TAG + String.format("Position changed - first:%d, base:%d, Real:%d.", 
                                                      mFirstPosition, mBasePosition, ret));
            }
            
            mLastPosition = playerPosition;
            mLastTime = curTime;
            // Stored after any rebase so the next jump is measured from the returned value.
            mLastRealPosition = ret;                
        }
        
        return ret;
    }
}
