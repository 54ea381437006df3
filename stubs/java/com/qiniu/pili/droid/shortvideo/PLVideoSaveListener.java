/* Stand-in for the Qiniu PLDroid ShortVideo SDK's PLVideoSaveListener: the callbacks of a
 * PLShortVideoTranscoder job (progress from 0 to 1, then success with the output path, failure
 * with an error code, or cancellation). They are called on the transcoder's worker thread. */
package com.qiniu.pili.droid.shortvideo;

public interface PLVideoSaveListener {

    void onSaveVideoSuccess(String path);

    void onSaveVideoFailed(int errorCode);

    /**
     * The stub transcoder never calls this, since it cannot cancel.
     */
    void onSaveVideoCanceled();

    void onProgressUpdate(float percentage);
}
