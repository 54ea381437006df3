/*
 * Runs an Activity's start-up config flow, driven by the lifecycle calls the Activity forwards to
 * it. onCreate builds a Volley queue and fetches config through ConfigManager. dealConfig then
 * follows a redirect, shows a greeting or force-upgrade dialog, or reports completion through
 * ConfigLoadListener, and failures bring up a retry-or-quit dialog. A forced upgrade downloads an
 * APK on a background thread that posts progress and completion to a main-thread Handler. The
 * downloaded package name and signatures are checked against the installed app before the
 * installer opens. The boolean preference "preference_key_is_get_config" is set true when the user
 * leaves or after an install hand-off, and false when exitApp runs.
 */
package com.welravio.app.shitai.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.welravio.app.shitai.R;
import com.welravio.app.shitai.base.BaseNet;
import com.welravio.app.shitai.bean.BaseNetResult;
import com.welravio.app.shitai.common.DeviceUtil;
import com.welravio.app.shitai.common.PreferenceUtil;
import com.welravio.app.shitai.common.UiUtil;
import com.welravio.app.shitai.common.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class ConfigHelp {

    private ConfigLoadListener mListener;
    private Activity mActivity;
    private RequestQueue mQueue;
    private Dialog mDialog;
    private ProgressDialog progressDialog;
    /**
     * Set by the download dialog's cancel button or by onDestroy. The download loop tests it after
     * each written chunk and stops.
     */
    private boolean interceptFlag = false;
    /**
     * While true, onUserLeaveHint skips saving the preference. setIsNewFlag sets it and onRestart
     * clears it.
     */
    private boolean isNewStart = false;
    /**
     * Set once installApk runs, after which the next onStop saves the preference and finishes the
     * Activity.
     */
    private boolean isUpdate = false;
    /**
     * True between onCreate and onDestroy. Config callbacks that arrive outside that window are
     * ignored, so no dialog is built on a destroyed Activity.
     */
    private boolean isActiveFlag = false;
    private Thread downloadThread;
    private String updateUrl;
    private String saveFileName;
    private static final int DOWN_PROGRESS = 1;
    private static final int DOWN_OVER = 2;
    /**
     * Written by the download thread and read by the Handler on the main thread.
     */
    private int progress;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs ConfigHelp. Dialog
     * updates and the install therefore run there, not on the download thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWN_PROGRESS:
                    progressDialog.setProgress(progress);
                    break;
                case DOWN_OVER:
                    installApk();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Streams updateUrl in 1 KB chunks into <external
     * storage>/Android/cache/<app_name1>/<app_name1>.apk. It returns quietly if storage is not
     * mounted or the Activity is gone. Progress is a percentage of Content-Length, so 512000 of
     * 1024000 bytes gives 50.
     */
    private Runnable mDownApkRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                URL url = new URL(updateUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                InputStream is = conn.getInputStream();

                String sdpath = "";
                if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
                    sdpath = Environment.getExternalStorageDirectory() + "/";
                } else {
                    return;
                }
                // Reads mActivity once, because onDestroy can null the field on the main thread
                // while this thread is running.
                Activity activity = mActivity;
                if (activity == null) {
                    return;
                }
                File filePath = new File(sdpath, "/Android/cache/" + activity.getResources().getString(R.string.app_name1));
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }
                File file = new File(filePath, activity.getResources().getString(R.string.app_name1) + ".apk");
                // Stored for installApk, which opens this path once DOWN_OVER arrives.
                saveFileName = file.getAbsolutePath();

                FileOutputStream fos = new FileOutputStream(file);
                int count = 0;
                byte buf[] = new byte[1024];
                do {
                    int numread = is.read(buf);
                    count += numread;
                    progress = (int) (((float) count / length) * 100);
                    //update progress bar
                    mHandler.sendEmptyMessage(DOWN_PROGRESS);
                    // A non-positive read marks the end of the stream. DOWN_OVER asks the main
                    // thread to install, and the loop ends without writing.
                    if (numread <= 0) {
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        //completed
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!interceptFlag);//flag used to cancel download

                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Must follow the constructor, because the queue needs mActivity. isActiveFlag is set before
     * the fetch so that its callbacks are handled.
     */
    public void onCreate(Bundle savedInstanceState) {

        mQueue = Volley.newRequestQueueJson(mActivity);
        isActiveFlag = true;
        getConfig();
    }

    public void onStart() {

    }

    /**
     * Clears isNewStart, so a later leave hint records the preference again.
     */
    public void onRestart() {
        isNewStart = false;
    }

    /**
     * Delegates to ConfigManager, which stores its raw config arrays in the Bundle.
     */
    public void onSaveInstanceState(Bundle outState) {
        ConfigManager.instance().onSaveInstanceState(outState);
    }

    public void onUserLeaveHint() {
        if (!isNewStart) {
            saveConfigFlag(true);
        }
    }

    /**
     * After the installer has been launched, stopping records the preference and closes the
     * Activity.
     */
    public void onStop() {
        if (isUpdate) {
            saveConfigFlag(true);
            exitApp();
        }
    }

    /**
     * Turns late config callbacks into no-ops and stops a running download at its next chunk.
     * Nulling mActivity also makes a pending installApk return early.
     */
    public void onDestroy() {
        isActiveFlag = false;
        interceptFlag = true;
        mActivity = null;
        mQueue = null;
        mDialog = null;
    }

    public ConfigHelp(Activity activity) {
        this.mActivity = activity;
    }

    public void setIsNewFlag() {
        isNewStart = true;
    }

    private void saveConfigFlag(boolean flag) {
        PreferenceUtil.getInstance(mActivity).setBoolean("preference_key_is_get_config", flag);
    }

    /**
     * Defaults to true when the preference has never been written.
     */
    private boolean readConfigFlag() {
        return PreferenceUtil.getInstance(mActivity).getBoolean("preference_key_is_get_config", true);
    }

    /**
     * Only a response whose status is "success" goes on to dealConfig. Any other status, or a
     * network error, shows the retry dialog.
     */
    private void getConfig() {

        ConfigManager.instance().update(mQueue, new BaseNet.SuccessListener() {
            @Override
            public void onResponse(BaseNetResult response) {
                if (response.getStatus().equals("success")) {
                    dealConfig();
                } else {
                    dealErrorConfig();
                }
            }
        }, new BaseNet.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dealErrorConfig();
            }
        });
    }

    /**
     * The caller's listener handles success. Errors share the retry dialog, whose retry runs
     * getConfig, not this caller's listener.
     */
    public void updateConfigData(BaseNet.SuccessListener listener) {

        ConfigManager.instance().update(mQueue, listener, new BaseNet.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dealErrorConfig();
            }
        });
    }

    /**
     * Order matters here. A redirect refetches config from the new URL and skips the greeting. A
     * greeting dialog takes the place of the load-complete callback, which a plain greeting's OK
     * fires.
     */
    private void dealConfig() {
        if (!isActiveFlag) {
            return;
        }
        ConfigManager cmg = ConfigManager.instance();
        // ConfigManager first tries a match on device id, then on version name.
        String redirectUrl = cmg.checkConfigRedirect(DeviceUtil.getDeviceId(mActivity), Util.getAppVersionName(mActivity));
        if (redirectUrl != null) {
            // The redirect replaces the config URL, and the fetch starts over from that URL.
            cmg.setCofnigUrl(redirectUrl);
            getConfig();
        } else if (cmg.checkGreeting()) {
            String flag = cmg.getParamValueById("feed.greeting", "forceUpgrade");
            // parseBoolean gives true only for "true" in any letter case. A null or any other
            // value gives false and shows the plain greeting.
            boolean update = Boolean.parseBoolean(flag);
            String title = cmg.getParamValueById("feed.greeting", "title");
            String message = cmg.getParamValueById("feed.greeting", "message");
            if (update) {
                // Read later by the download thread.
                updateUrl = cmg.getParamValueById("feed.greeting", "upgradeUrl");
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // 下载，更新
                        mDialog.dismiss();
                        showDownloadDialog();
                    }
                });
                builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // 退出
                        exitApp();
                    }
                });
                mDialog = builder.create();
                // Non-cancelable, so back cannot dismiss it and the user must choose update or
                // quit.
                mDialog.setCancelable(false);
                mDialog.show();
            } else {
                // Plain greeting: its OK button goes on as with no greeting.
                mDialog = UiUtil.getOkDialog(mActivity, title, message, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (mListener != null) {
                            mListener.onConfigLoadComplete();
                        }
                    }
                });
                mDialog.setCancelable(false);
                mDialog.show();
            }
        } else if (mListener != null) {
            mListener.onConfigLoadComplete();
        }
    }

    /**
     * Cancel stops the download at its next chunk and exits the app.
     */
    private void showDownloadDialog() {
        progressDialog = new ProgressDialog(mActivity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("软件版本更新");
        progressDialog.setMessage("正在下载中...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setIcon(R.drawable.ic_launcher);
        progressDialog.setButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                interceptFlag = true;
                exitApp();
            }
        });
        progressDialog.show();
        // The download starts only after progressDialog exists, because the Handler's progress
        // messages call it.
        downloadApk();
    }

    private void downloadApk() {
        downloadThread = new Thread(mDownApkRunnable);
        downloadThread.start();
    }

    /**
     * Runs on the main thread through DOWN_OVER. isUpdate is set before the file checks, so the
     * next onStop saves the preference and finishes even when the file is missing or rejected.
     */
    private void installApk() {
        if (mActivity == null) {
            return;
        }
        isUpdate = true;
        File apkfile = new File(saveFileName);
        if (!apkfile.exists()) {
            return;
        }
        if (!isSignedLikeThisApp(apkfile)) {
            // A rejected archive is deleted and the installer is not opened.
            apkfile.delete();
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        mActivity.startActivity(i);
        mActivity.finish();
    }

    /**
     * Returns true only when the archive parses, carries signatures, has this app's package name,
     * and its signature set equals the installed app's. Comparing as sets ignores order and
     * collapses duplicates. Signature.equals compares the signature bytes.
     */
    private boolean isSignedLikeThisApp(File apkfile) {
        PackageManager pm = mActivity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !mActivity.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Object>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Object>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Stores false before finishing the Activity.
     */
    private void exitApp() {
        saveConfigFlag(false);
        // 退出
        ((Activity) mActivity).finish();
    }

    /**
     * Non-cancelable. Retry runs getConfig again. Quit finishes the Activity without touching the
     * preference, unlike exitApp.
     */
    private void dealErrorConfig() {
        if (!isActiveFlag) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.error);
        builder.setMessage(R.string.error_get_config);

        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                //重试
                getConfig();
            }
        });
        builder.setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // 退出
                mActivity.finish();
            }
        });
        Dialog dg = builder.create();
        dg.setCancelable(false);
        dg.show();
    }

    public void setConfigLoadListener(ConfigLoadListener listener) {
        this.mListener = listener;
    }

    public interface ConfigLoadListener {
        public void onConfigLoadComplete();
    }
}
