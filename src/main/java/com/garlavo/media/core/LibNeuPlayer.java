/*
 * Java side of a native media player library: it loads the native libraries, initialises them
 * once, and holds settings shared by the whole process. Those settings are the app paths, display
 * pixel format, decoder type list, OMX and device-model blacklists, and log filters.
 * loadLibrary(context) must run before init(), because init and initHttps read the Context it
 * stores. Each player instance gets a native handle from createContext, which registers the
 * instance in gContexts. The private static callbacks at the end look the instance up by handle
 * and forward to the abstract handlers a subclass implements; closeContext unregisters it.
 */
package com.garlavo.media.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class LibNeuPlayer {
    /**
     * Set only by the first successful-path call of loadLibrary; stays null until then, and init
     * and initHttps depend on it.
     */
    private static Context gContext = null;
    private static boolean gIsJavaVideoPlayerEnabled = true;
    private static String gLibPath = "";
    private static String gDataPath = "";
    /**
     * Holds RGBA_8888 until loadLibrary replaces it with the default display's reported format.
     */
    private static int gDisplayPixelFormat = PixelFormat.RGBA_8888;
    /**
     * Bit mask tested by the static onEventHandler; the default All (0xFF) includes the Debug bit,
     * so event tracing is on until jniSetLogLevel changes it.
     */
    private static int gLogLevel = LogLevel.All;
    /**
     * Per event type switch for debug tracing; a type with no entry is traced. Reads and writes
     * both lock on this map.
     */
    private static Map<Integer, Boolean> gLogTypes = new LinkedHashMap<>();
    /**
     * Names joined by '|'; the value is pushed to native code only inside init, so additions made
     * after init stay on the Java side.
     */
    private static String gOMXBlacklist = "OMX.rk.video_decoder.avc";
    /**
     * Entries have the form "MANUFACTURER|MODEL" in upper case, built the same way by
     * addModelBlacklist and inModelBlacklist so the two match.
     */
    private static Set<String> gModelBlocklist = new LinkedHashSet<>();
    /**
     * '|'-joined lowercase MIME types rebuilt by enumSupportedCodecs.
     */
    private static String gSupportedCodecs = "";

    private static boolean gLibraryLoaded = false;
    private static boolean gLibraryInited = false;
    /**
     * Maps a native player handle to its Java instance so static callbacks can reach it; every
     * access in this class synchronizes on the map.
     */
    static HashMap<Long, Object> gContexts = new HashMap<>();

    public static boolean loadLibrary(Context context){
        boolean isOk = true;

        // Once loading has succeeded, later calls return true without touching the new Context or
        // reloading anything.
        if(!gLibraryLoaded){

            gContext = context;
            ApplicationInfo appInfo = context.getApplicationInfo();
            // Both paths end in '/' so callers can append a file name directly; getLibPath feeds
            // jni_init.
            gLibPath = appInfo.nativeLibraryDir+"/";
            gDataPath = appInfo.dataDir + "/";

            WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            gDisplayPixelFormat = windowManager.getDefaultDisplay().getPixelFormat();

            // Cleared so that a link failure below makes the method return false.
            isOk = false;
            try {
                // The three support libraries are loaded ahead of neuplayer, each by short name
                // through System.loadLibrary.
                System.loadLibrary("neucrypto");
                System.loadLibrary("neussl");
                System.loadLibrary("neucurl");

                System.loadLibrary("neuplayer");

                // Set only after all four loads succeed; after a failure it stays false, so a
                // later call tries the whole sequence again.
                gLibraryLoaded = true;
                isOk = true;
            }
            catch(UnsatisfiedLinkError e){
                e.printStackTrace();

                // Besides the stack trace, the error goes through NLog at Error level.
                NLog.exception(e);
            }
        }

        return isOk;
    }



    public static void enumSupportedCodecs(){
        // Reset first so that a repeat call rebuilds the list instead of appending to the old one.
        gSupportedCodecs = "";

        // MediaCodecList.getCodecCount needs API 16; below that the list stays empty.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int codecCount = MediaCodecList.getCodecCount();
            for (int codecIndex = 0; codecIndex < codecCount; codecIndex++) {
                final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(codecIndex);

                // Only decoders are collected.
                if (codecInfo.isEncoder()) {
                    continue;
                }

                String codecName = codecInfo.getName().toLowerCase();
                // Codecs whose name contains "omx.google" are skipped, except the "omx.google.aac"
                // ones.
                if((codecName.contains("omx.google"))&&(!codecName.contains("omx.google.aac"))){
                    continue;
                }

                String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    String typeName = types[j].toLowerCase();

                    // Types containing ".sw.dec" are left out as well.
                    if (typeName.contains(".sw.dec")) {
                        continue;
                    }

                    // contains() is a substring test on the joined string, so a type already
                    // listed by another decoder is not added a second time.
                    if(gSupportedCodecs.contains(typeName)){
                        continue;
                    }

                    // The separator goes in only between entries; two types "video/avc" and
                    // "audio/mp4a-latm" give "video/avc|audio/mp4a-latm".
                    if(!gSupportedCodecs.isEmpty()){
                        gSupportedCodecs += "|";
                    }

                    gSupportedCodecs += typeName;
                }
            }
        }

        // Written with android.util.Log directly, so it is not filtered by gLogLevel or NLog's
        // level.
        Log.d("NeuPlayer", gSupportedCodecs);
    }

    public static String getSupportedCodecs(){
        return gSupportedCodecs;
    }

    /**
     * An empty string is ignored; otherwise the name is appended after '|', e.g.
     * "OMX.rk.video_decoder.avc|OMX.x.dec".
     */
    public static void addOMXBlacklist(String omxBlackList) {
        if (omxBlackList.isEmpty()) {
            return;
        }

        gOMXBlacklist += "|";
        gOMXBlacklist += omxBlackList;
    }

    public static void addModelBlacklist(String manufacturer,String model) {
        // Upper-casing makes the match case-insensitive, so ("Sony","d2202") and ("SONY","D2202")
        // give the same key.
        String key = manufacturer.toUpperCase() + "|" + model.toUpperCase();
        if (gModelBlocklist.contains(key)) {
            return;
        }

        gModelBlocklist.add(key);
    }

    public static boolean inModelBlacklist() {
        // Builds the key from the running device's Build fields in the same "MANUFACTURER|MODEL"
        // form used by addModelBlacklist.
        String key = Build.MANUFACTURER.toUpperCase() + "|" +  Build.MODEL.toUpperCase();
        if (gModelBlocklist.contains(key)) {
            return true;
        }

        return false;
    }

    /**
     * One-time native initialisation; it needs loadLibrary to have run, since it passes gContext
     * and the native library directory to jni_init.
     */
    public static boolean init() {
        boolean isOk = true;

        if(!gLibraryInited){

            //略过指定机型
            addModelBlacklist("Sony","D2202");
            // These keys only enter gModelBlocklist; init does not itself check inModelBlacklist.
            // A repeated init adds nothing new, since the Set ignores duplicates.
            addModelBlacklist("Sony","D2203");
            addModelBlacklist("Sony","D2206");
            addModelBlacklist("Sony","D2243");

            // The SDK level and library path come from the platform and loadLibrary; the final
            // false is passed for isOnlyUseFFMpeg.
            isOk = jni_init(gContext,Build.VERSION.SDK_INT,getLibPath(),false);

            if(isOk){
                // Codec enumeration and the blacklist push happen only after a successful
                // jni_init.
                enumSupportedCodecs();
                jni_setOMXBlacklist(gOMXBlacklist);
                // Set last, so a failed jni_init leaves it false and a later init() retries the
                // whole sequence.
                gLibraryInited = true;
            }
        }

        return isOk;
    }

    public static void enableJavaVideoPlayer(boolean enable){
        gIsJavaVideoPlayerEnabled = enable;
    }

    public static boolean isJavaVideoPlayerEnabled() {
        return gIsJavaVideoPlayerEnabled;
    }


    public static String getLibPath() {
        return gLibPath;
    }

    public static String getDataPath() {
        return gDataPath;
    }


    /**
     * Copies a raw resource to dstFilePath in 1 KB chunks. It returns true only if the copy loop
     * finished and the output closed; any exception is printed and gives false.
     */
    public static boolean copyResourceFile(Context context, int resId, String dstFilePath){
        boolean isOk = false;

        try {
            Resources resources = context.getResources();
            if (resources != null) {
                InputStream in = resources.openRawResource(resId);
                if (in != null) {
                    FileOutputStream out = new FileOutputStream(dstFilePath);
                    if(!(out == null)){
                        byte[] buffer = new byte[1024];
                        int len;
                        // read() returns -1 at end of stream, which ends the loop.
                        while ((len = in.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                        out.close();
                        isOk = true;
                    }
                    in.close();
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        return isOk;
    }


    public static int getDisplayPixelFormat(){
        return gDisplayPixelFormat;
    }



    /**
     * Keeps the mask on the Java side for event tracing and also hands it to native code.
     */
    protected static void jniSetLogLevel(int logLevel){
        gLogLevel = logLevel;
        jni_setLogLevel(logLevel);
    }

    /**
     * A later call for the same tid overwrites the earlier setting; the lock matches the one
     * onEventHandler reads under.
     */
    public static void enableLogType(int tid,boolean enable){
        synchronized (gLogTypes) {
            gLogTypes.put(tid, enable);
        }
    }

    /**
     * Reads a raw resource through gContext in 1 KB chunks and hands the accumulated text to
     * native code.
     */
    public static void initHttps(int resId){
        StringBuffer cert = new StringBuffer();

        try {
            Resources resources = gContext.getResources();
            if(resources != null){
                InputStream is = resources.openRawResource(resId);
                if(is != null){
                    byte[] buffer = new byte[1024];

                    while(true) {
                        int bytes = is.read(buffer);
                        if (bytes <= 0) {
                            break;
                        }

                        // Only the first `bytes` bytes of the buffer are converted, so a short
                        // final read does not append stale data.
                        cert.append(Util.byteArray2String(buffer,bytes));
                    }

                    is.close();
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        String pemText = cert.toString();

        // Called even if reading threw partway; native code then gets whatever text was collected
        // up to that point.
        jni_initHttps(pemText);
    }



    private static native boolean jni_init(Context context,int version,String libPath,boolean isOnlyUseFFMpeg);
    private static native void jni_setOMXBlacklist(String omxBlacklist);
    private static native void jni_setLogLevel(int logLevel);
    protected static native void jni_term();

    protected static native void jni_clearGlobalCookies();
    protected static native void jni_setLicense(String license);
    public static native String jni_generateKeyData(String keyData);
    protected static native boolean jni_isLive(long playerHandle);
    protected static native boolean jni_isMbr(long playerHandle);
    protected static native boolean jni_hasClosedCaption(long playerHandle);
    protected static native int jni_closedCaptionChannel(long playerHandle);
    protected static native void jni_selectClosedCaption(long playerHandle,int ccId);
    protected static native void jni_test(int contextId,String text);
    protected static native long jni_getCurrentPosition(long playerHandle);
    protected static native long jni_getDuration(long playerHandle);
    protected static native boolean jni_isEnded(long playerHandle);
    protected static native int jni_getBitrateId(long playerHandle);
    protected static native long[] jni_getBitrates(long playerHandle);
    protected static native int jni_getAudioStreamId(long playerHandle);
    protected static native String jni_getAudioStreams(long playerHandle);
    protected static native int jni_getSubtitleStreamId(long playerHandle);
    protected static native String jni_getSubtitleStreams(long playerHandle);
    protected static native long jni_getPlayingPosition(long playerHandle);
    protected static native void jni_switchAudioStream(long playerHandle,int streamId);
    protected static native void jni_switchSubtitleStream(long playerHandle,int streamId);
    protected static native void jni_addSubtitleStream(long playerHandle,String name,String language,String url);
    protected static native void jni_switchBitrate(long playerHandle,int bitrate);
    protected static native void jni_setBandwidthRange(long playerHandle,int minBandwidth, int maxBandwidth);
    protected static native void jni_setAudioFormat(long playerHandle,int sampleRate,int channels,int sampleFmt);
    protected static native int jni_readAudioSample(long playerHandle, int ms);
    protected static native int jni_readVideoSample(long playerHandle, int ms);
    protected static native int jni_readPCMAudioSample(long playerHandle,byte[] data);
    protected static native void jni_setDefaultBitrate(long playerHandle, int bandwidth);
    protected static native void jni_setDefaultLanguage(long playerHandle, String language, String name);
    protected static native void jni_setHandleRender(long playerHandle,boolean handled);
    protected static native void jni_setVideoSurface(long playerHandle,Surface surface);
    protected static native void jni_setVideoFirstFrameDisplayed(long playerHandle);
    protected static native void jni_setPreciseSeek(long playerHandle,boolean preciseSeek);
    protected static native void jni_setSupportedCodecs(long playerHandle,String names);
    protected static native void jni_setDecodeMode(long playerHandle, int mode);
    protected static native void jni_getPlayerInfo(long playerHandle, Object playerCallback);
    private static native long jni_create();
    protected static native void jni_destroy(long playerHandle);
    protected static native void jni_removeHttpHeaders(long playerHandle);
    protected static native void jni_abortPrepare(long playerHandle);
    protected static native void jni_play(long playerHandle);
    protected static native void jni_pause(long playerHandle);
    protected static native void jni_stop(long playerHandle);
    protected static native void jni_seekTo(long playerHandle, long timeMs);
    protected static native void jni_updatePlayerPosition(long playerHandle, long position, long duration);
    protected static native void jni_prepare(long playerHandle);
    private static native void jni_close(long playerHandle);
    protected static native void jni_setDataSource(long playerHandle, String name, int dataSourceType);
    protected static native void jni_getSeekRange(long playerHandle,long[] times);
    protected static native void jni_getVideoSize(long playerHandle,int[] size);
    protected static native void jni_initHttps(String cert);
    public static native byte[] jni_getMediaInfo(String fileName);
    public static native void jni_convertARGB2YUV(int width,int height,int[] srcData,int row,byte[] dstData);
    public static native void jni_scaleARGB(int srcWidth,int srcHeight,int[] srcData,int dstWidth,int dstHeight,int[] dstData);
    public static native void jni_convertRGBA2ARGB(int width,int height,byte[] srcData,int[] dstData);
    protected static native int[] jni_getDisplayFrame(long playerHandle,int[] tick);
    protected static native String jni_getLibraryVersion(String name);
    protected static native void jni_setHttpProxy(long playerHandle, int mode, String name, String port);
    protected static native void jni_setCookieManager(long playerHandle, int cookieManagerHandle);
    protected static native void jni_releaseCookieManager(int cookieManagerHandle);

    protected static native void jni_setHttpHeader(long playerHandle,String key,String value);
    protected static native void jni_setHttpTimeout(long playerHandle,int dnsTimeout,int connTimeout,int rwTimeout);

    protected static native long jni_snapCreate(String fileName,long timeMs,int width,int height);
    protected static native boolean jni_snapProcess(long snapHandle);
    protected static native int[] jni_snapGetRealWidthAndHeight(long snapHandle);
    protected static native byte[] jni_snapGetData(long snapHandle);
    protected static native void jni_snapDestroy(long snapHandle);
    protected static native long jni_gifCreate(String fileName,int width,int height,int color,int quality,int delay);
    protected static native int jni_gifAddFrame(long gifHandle,int[] rgbaData);
    protected static native void jni_gifDestroy(long gifHandle);

    protected static native void jni_setKeyData(long playerHandle,String name,String data);
    protected static native void jni_setKeyRedirect(long playerHandle,String name,byte[] data);


    /**
     * Registers this object under the new handle before returning it, so callbacks for that handle
     * can find the instance.
     */
    protected long createContext() {
        long playerHandle = jni_create();

        synchronized (gContexts) {
            gContexts.put(playerHandle,this);
        }

        return playerHandle;
    }

    /**
     * The map entry is removed before jni_close, so any callback for this handle that arrives
     * afterwards finds no object and is dropped.
     */
    protected void closeContext(long playerHandle) {
        synchronized (gContexts) {
            gContexts.remove(playerHandle);
        }

        jni_close(playerHandle);
    }


    protected void getSeekRange(long playerHandle, DataType.SeekRange seekRange){
        // Native code fills both slots; each is divided by 1000 here, so {90000, 3600000} becomes
        // a range of 90 to 3600.
        long[] values = new long[2];

        jni_getSeekRange(playerHandle,values);

        if((values != null)&&(values.length == 2)) {
            seekRange.setSeekRange(values[0] / 1000, values[1] / 1000);
        }
        else{
            seekRange.setSeekRange(0, 0);
        }
    }



    protected void getVideoSize(long playerHandle, DataType.VideoSize videoSize){
        int[] values = new int[2];

        // Slot 0 goes to setVideoSize's first argument and slot 1 to its second.
        jni_getVideoSize(playerHandle,values);

        if((values != null)&&(values.length == 2)) {
            videoSize.setVideoSize(values[0], values[1]);
        }
        else{
            videoSize.setVideoSize(0,0);
        }
    }



    /**
     * Unpacks each long from native code into an id and bitrate pair; a null or empty array gives
     * an empty list.
     */
    protected List<DataType.IdBitrate> getBitrates(long playerHandle){
        List<DataType.IdBitrate> idbArray = new ArrayList<>();
        long[] idBitrates = jni_getBitrates(playerHandle);

        if((idBitrates != null)&&(idBitrates.length > 0)){
            for(int i=0;i<idBitrates.length;i++){
                // high 32 bits carry the id, low 32 bits the bitrate
                int id = (int)(idBitrates[i]>>>32);
                // The cast to int keeps the low 32 bits. For example, 0x00000003000F4240 gives id
                // 3 and bitrate 1000000.
                int bitrate = (int)(idBitrates[i] & 0xFFFFFFFF);

                DataType.IdBitrate idb = new DataType.IdBitrate(id, bitrate);
                idbArray.add(idb);
            }
        }

        return idbArray;
    }


    /**
     * Parses the native stream list into id, language and name triples.
     */
    protected List<DataType.IdLanguage>	getAudioStreams(long playerHandle){
        List<DataType.IdLanguage> streams = new ArrayList<>();

        String streamsText = jni_getAudioStreams(playerHandle);

        // The entry separator "\\|" is a regex-escaped '|', and ':' separates the id from its
        // description.
        ArrayList<DataType.KeyValue> idStreams = Util.splitKeyValues(streamsText,"\\|", ":");

        for(DataType.KeyValue kv : idStreams){
            int value	 = Util.String2int(kv.key);

            String language = kv.value;
            String name = "";

            // The description splits at its first comma. "eng,English" gives language "eng" and
            // name "English"; with no comma the whole value is the language and the name is "".
            int offset = kv.value.indexOf(",");
            if(offset >= 0){
                language = kv.value.substring(0,offset);
                name = kv.value.substring(offset + 1);
            }

            DataType.IdLanguage stream = new DataType.IdLanguage(value,language,name);

            streams.add(stream);
        }

        return streams;
    }



    /**
     * Same text format and parsing as getAudioStreams, applied to the subtitle list.
     */
    protected List<DataType.IdLanguage>	getSubtitleStreams(long playerHandle){
        List<DataType.IdLanguage> streams = new ArrayList<>();

        String streamsText = jni_getSubtitleStreams(playerHandle);

        ArrayList<DataType.KeyValue> idStreams = Util.splitKeyValues(streamsText,"\\|", ":");

        for(DataType.KeyValue kv : idStreams){
            int value	 = Util.String2int(kv.key);

            String language = kv.value;
            String name = "";

            int offset = kv.value.indexOf(",");
            if(offset >= 0){
                language = kv.value.substring(0,offset);
                name = kv.value.substring(offset + 1);
            }

            DataType.IdLanguage stream = new DataType.IdLanguage(value,language,name);

            streams.add(stream);
        }

        return streams;
    }



    /**
     * Thin static wrappers over the native GIF writer. The handle from gifCreate is what
     * gifAddFrame and gifDestroy take.
     */
    public static long gifCreate(String fileName,int width,int height,int color,int quality,int delay){
        return jni_gifCreate(fileName,width,height,color,quality,delay);
    }

    public static int gifAddFrame(long gifHandle,int[] rgbaData){
        return jni_gifAddFrame(gifHandle,rgbaData);
    }

    public static void gifDestroy(long gifHandle){
        jni_gifDestroy(gifHandle);
    }



    /**
     * Thin static wrappers over the native snapshot API. Each takes the handle returned by
     * snapCreate; minWidth and minHeight go to native code as its width and height.
     */
    public static long snapCreate(String fileName,long timeMs,int minWidth,int minHeight){
        return jni_snapCreate(fileName,timeMs,minWidth,minHeight);
    }

    public static boolean snapProcess(long snapHandle){
        return jni_snapProcess(snapHandle);
    }

    public static int[] snapGetRealWidthAndHeight(long snapHandle){
        return jni_snapGetRealWidthAndHeight(snapHandle);
    }

    public static byte[] snapGetData(long snapHandle){
        return jni_snapGetData(snapHandle);
    }

    public static void snapDestroy(long snapHandle){
        jni_snapDestroy(snapHandle);
    }





    /**
     * Implemented by subclasses; receives the event type and the parameters already split into
     * key/value pairs.
     */
    protected abstract void onEventHandler(int type, ArrayList<DataType.KeyValue> keyValues);


    /**
     * Static entry point that takes a native player handle. It traces the event if enabled, then
     * forwards it to the instance registered for that handle.
     */
    private static void onEventHandler(long playerHandle,int type, char[] strings,int length){
        String parameters = Util.charArray2String(strings,length);

        // Tracing needs the Debug bit in gLogLevel, and then no entry or a true entry in gLogTypes
        // for this type.
        if ((gLogLevel & LogLevel.Debug) == LogLevel.Debug) {
            boolean isLog = true;

            synchronized (gLogTypes) {
                if(gLogTypes.containsKey(type)) {
                    isLog = gLogTypes.get(type);
                }
            }

            if (isLog) {
                // The type prints as eight hex digits; type 0x101 with "a=1" logs
                // "0x00000101:a=1".
                NLog.log(LogLevel.Debug, String.format("0x%08X:%s", type,parameters));
            }
        }

        LibNeuPlayer thisObject = null;

        synchronized(gContexts){
            // A handle that was never registered or was already closed gives null, and the event
            // is then dropped after any tracing.
            thisObject = (LibNeuPlayer)gContexts.get(playerHandle);
        }

        if(thisObject != null){
            // Parameters are split with ';' between pairs and '=' between key and value before
            // dispatch.
            ArrayList<DataType.KeyValue> keyValues = Util.splitKeyValues(parameters,";","=");

            thisObject.onEventHandler(type,keyValues);
        }
    }

    /**
     * The native type value is passed to NLog as its level mask, under the tag "CoreLibrary".
     */
    private static void onLogPost(int type,char[] strings,int length){
        String log = Util.charArray2String(strings,length);

        NLog.log("CoreLibrary",type,log);
    }

    protected abstract void	onVideoSampleHandler(int sampleId,int flags,long dts, long pts,int width,int height,boolean keyFrame,byte[] data, int dataSize, byte[] config, int configSize);

    /**
     * Routes a video sample to the instance registered for playerHandle; samples for unknown
     * handles are dropped.
     */
    private static void onVideoSampleHandler(long playerHandle,int sampleId,int flags,long dts, long pts,int width,int height,boolean keyFrame,byte[] data, int dataSize, byte[] config, int configSize) {
        LibNeuPlayer thisObject = null;

        synchronized(gContexts){
            thisObject = (LibNeuPlayer)gContexts.get(playerHandle);
        }

        if(thisObject != null){
            thisObject.onVideoSampleHandler(sampleId,flags,dts,pts,width,height,keyFrame,data,dataSize,config,configSize);
        }
    }

    protected abstract void onAudioSampleHandler(int sampleId,int flags,long pts,byte[] data, int dataSize, byte[] config, int configSize);

    /**
     * Same handle lookup as the video path, for audio samples.
     */
    private static void onAudioSampleHandler(long playerHandle,int sampleId,int flags,long pts, byte[] data, int dataSize, byte[] config, int configSize) {
        LibNeuPlayer thisObject = null;

        synchronized(gContexts){
            thisObject = (LibNeuPlayer)gContexts.get(playerHandle);
        }

        if(thisObject != null){
            thisObject.onAudioSampleHandler(sampleId, flags, pts, data, dataSize, config, configSize);
        }
    }

    protected abstract void onVideoRenderHandler(long timestamp, int width, int height, int format, int videoData[]);

    /**
     * Same handle lookup, forwarding a rendered video frame's pixels.
     */
    private static void onVideoRenderHandler(long playerHandle,long timestamp,int width,int height, int format, int videoData[]) {
        LibNeuPlayer thisObject = null;

        synchronized(gContexts){
            thisObject = (LibNeuPlayer)gContexts.get(playerHandle);
        }

        if(thisObject != null){
            thisObject.onVideoRenderHandler(timestamp,width,height,format,videoData);
        }
    }

    protected abstract void onAudioRenderHandler(long timestamp, int channels, int sampleRate, byte[] data);

    /**
     * Same handle lookup, forwarding rendered audio data.
     */
    private static void onAudioRenderHandler(long playerHandle,long timestamp, int channels, int sampleRate, byte[] data) {
        LibNeuPlayer thisObject = null;

        synchronized(gContexts){
            thisObject = (LibNeuPlayer)gContexts.get(playerHandle);
        }

        if(thisObject != null){
            thisObject.onAudioRenderHandler(timestamp, channels, sampleRate, data);
        }
    }

    protected abstract void onSubtitleRenderHandler(int sttlId, int type,long startMs,long endMs, int x, int y, int width, int height, byte[] data, int dataSize);

    /**
     * Same handle lookup, forwarding a subtitle with its time span and placement box.
     */
    private static void onSubtitleRenderHandler(long playerHandle,int sttlId, int type,long startMs,long endMs, int x, int y, int width, int height, byte[] data, int dataSize) {
        LibNeuPlayer thisObject = null;

        synchronized(gContexts){
            thisObject = (LibNeuPlayer)gContexts.get(playerHandle);
        }

        if(thisObject != null){
            thisObject.onSubtitleRenderHandler(sttlId,type,startMs,endMs,x,y,width,height,data,dataSize);
        }
    }
}
