package com.garlavo.media.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * class StorageUtil defines the utils for operation on storage.
 *
 */
public final class StorageUtil
{
    private static final String TAG = "StorageUtil";
    /**
     * Chosen once in the static block from the running SDK level; never changed afterwards.
     */
    private static StorageCompatImpl IMPL;
    static
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            IMPL = new FroyoStorageCompatImpl();
        }
        else
        {
            IMPL = new BaseStorageCompatImpl();
        }
    }
    
    private StorageUtil()
    {
    }
    
    /**
     * Check if external storage is mounted.
     * @return true for available otherwise false.
     */
    public static boolean isExternalStorageMounted()
    {
        // Only the exact mounted state counts; a read-only mount returns false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    /**
     * Get cache directory in external storage(sdcard), falling back to the internal cache directory.
     * @return folder path of cache directory.
     */
    public static File getCacheDirectory(Context context)
    {
        File appCacheDir = null;
        
        if (isExternalStorageMounted())
        {
            appCacheDir = getExternalCacheDirectory(context);
        }
        // Also covers the case where the external directory exists in name but could not be
        // created.
        if (appCacheDir == null)
        {
            appCacheDir = context.getCacheDir();
        }
        
        return appCacheDir;
    }
    
    /**
     * Get individual(sub-folder of cache directory) cache directory.
     * @param subDirName name of sub-folder of cache directory.
     * @return folder path of individual cache directory, or the cache directory if it can't be created.
     */
    public static File getIndividualCacheDirectory(Context context, String subDirName)
    {
        File cacheDir = getCacheDirectory(context);
        File individualCacheDir = new File(cacheDir, subDirName);
        // If the sub-folder can't be created, callers get the parent cache directory, so files may
        // land there instead.
        if (!individualCacheDir.exists())
        {
            if (!individualCacheDir.mkdirs())
            {
                individualCacheDir = cacheDir;
            }
        }
        return individualCacheDir;
    }
    
    /**
     * Get specified cache directory in external storage(sdcard).
     * @param cacheDir folder of specified cache directory.
     * @return folder path of specified cache directory, or the internal cache directory.
     */
    public static File getSpecifiedCacheDirectory(Context context, String cacheDir)
    {
        File appCacheDir = null;
        if (isExternalStorageMounted())
        {
            appCacheDir = new File(Environment.getExternalStorageDirectory(), cacheDir);
        }
        // Existing folders are reused as is; the internal cache is used when storage is unmounted
        // or mkdirs fails.
        if (appCacheDir == null || (!appCacheDir.exists() && !appCacheDir.mkdirs()))
        {
            appCacheDir = context.getCacheDir();
        }
        
        return appCacheDir;
    }
    
    /**
     * Make folder a no-media folder by creating a ".nomedia" file in it.
     * @param folder No-media folder.
     */
    public static void makeNomediaDirectory(File folder)
    {
        File nomediaFile = new File(folder, ".nomedia");
        try
        {
            // An existing file is left alone, so repeated calls are harmless.
            if (!nomediaFile.exists())
            {
                nomediaFile.createNewFile();
            }
        }
        catch (IOException e)
        {
            Log.w(TAG, "Can't create \".nomedia\" file in " + folder + ".", e);
            NLog.exception(e);
        }
    }
    
    /**
     * Get the path of /proc/cpuinfo.
     */
    public static String getProcCpuInfoPath()
    {
        return "/proc/cpuinfo";
    }
    
    /**
     * Get the path of /proc/stat.
     */
    public static String getProcStatPath()
    {
        return "/proc/stat";
    }
    
    private static interface StorageCompatImpl
    {
        File getExternalCacheDir(Context context);
    }
    
    private static class BaseStorageCompatImpl implements StorageCompatImpl
    {
        @Override
        public File getExternalCacheDir(Context context)
        {
            // Builds the app's external cache path by hand for levels before FROYO.
            return new File(Environment.getExternalStorageDirectory(), "/Android/data/"
                    + context.getPackageName() + "/cache");
        }
    }
    
    private static class FroyoStorageCompatImpl extends BaseStorageCompatImpl
    {
        @Override
        @TargetApi(Build.VERSION_CODES.FROYO)
        public File getExternalCacheDir(Context context)
        {
            // Returns the platform's app-specific external cache directory.
            return context.getExternalCacheDir();
        }
    }
    
    private static File getExternalCacheDirectory(Context context)
    {
        File dataDir = IMPL.getExternalCacheDir(context);
        // mkdirs failure yields null, which getCacheDirectory treats as a signal to use internal
        // storage.
        if (!dataDir.exists())
        {
            if (!dataDir.mkdirs())
            {
                Log.w(TAG, "Unable to create external cache directory");
                return null;
            }
        }
        return dataDir;
    }
}
