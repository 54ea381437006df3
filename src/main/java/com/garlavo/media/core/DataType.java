/*
 * Shared vocabulary for a media player: enums for source, player, state, CPU and file kinds, plus
 * integer codes for MIME types, codecs, sample flags, events, log levels and errors, and mutable
 * data holders for samples, seek ranges, video sizes, tracks, playback statistics, download errors
 * and encoder settings. The code holds no shared state and sets no call order; the only logic is
 * flag tests, a case-insensitive key match, a range check and toString formatting. Codec codes are
 * grouped by kind: video uses single digits, audio starts at 10002, subtitles at 20002, metadata
 * at 30002 and closed captions at 40002. Event codes are a category base plus an offset, and
 * completion variants OR in one high flag bit.
 */
package com.garlavo.media.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Only static constants and nested types live here, so the outer class is used as a namespace and
 * never needs an instance.
 */
public class DataType {

    public enum SourceType { MP4, OFFLINE_MP4, HLS, DASH, RTMP, OTHER }
    public enum PlayerType { Auto, Native, GarlaVoAuto, GarlaVoSoftware, Extended }
    public enum PlayerState {Stopped, Playing, Paused, Ended}
    /**
     * These numbers do not follow SourceType ordinals: SourceType.MP4 has ordinal 0 but
     * MimeTypeMP4 is 1, because OFFLINE_MP4 takes ordinal 1. Converting between the two needs an
     * explicit mapping, not ordinal().
     */
    public static final int MimeTypeUNKNOWN = 0;
    public static final int MimeTypeMP4 = 1;
    public static final int MimeTypeHLS = 2;
    public static final int MimeTypeDASH = 3;
    public static final int MimeTypeRTMP = 4;
    public static final int MimeTypeOTHER = 5;
    // PlayerInfo Video CODEC_XXX
    public static final int CODEC_H264 = 2;
    /**
     * Video codes stay below 10000, so a code's range alone tells video from audio (10002+),
     * subtitle (20002+) and the other kinds.
     */
    public static final int CODEC_VP8 = 3;
    public static final int CODEC_HEVC = 4;
    // PlayerInfo Audio CODEC_XXX
    public static final int CODEC_AAC = 10002;
    public static final int CODEC_MP3 = 10003;
    // Subtitle CODEC_XXX
    public static final int CODEC_TX3G = 20002;
    public static final int CODEC_WEBVTT = 20003;
    public static final int CODEC_ASS = 20004;
    public static final int CODEC_BITMAP = 20005;
    public static final int CODEC_TEXT = 20006;
    public static final int CODEC_SRT = 20007;

    // Metadata CODEC_XXX
    public static final int CODEC_ID3 = 30002;
    // Closed Caption CODEC_XXX
    public static final int CODEC_CC608TEXT = 40002;
    public static final int CODEC_CC608RAW = 40003;
    /**
     * Each flag is a single bit, so one int can carry several at once; for example SampleData |
     * SampleBegin is 0x03, and CodecChanged (0x0100) and CodecDiscard (0x0200) sit above the low
     * byte.
     */
    public static class SampleType {
        public static int SampleNone = 0x0;
        public static int SampleData = 0x01;
        public static int SampleBegin = 0x02;
        public static int SampleFormatChanged = 0x04;
        public static int SampleEnd = 0x08;
        public static int StreamChanged = 0x10;
        public static int SegmentEnd = 0x20;
        public static int CodecAbort = 0x40;
        public static int CodecEnded = 0x80;
        public static int CodecChanged = 0x0100;
        public static int CodecDiscard = 0x0200;

        public static boolean isFormatChanged(int flag) {
            // Masks the given flags with the 0x04 bit; for flag 0x05 the AND gives 0x04, so the
            // result is true, and for 0x03 it gives 0, so the result is false. Other bits set
            // alongside do not matter.
            return (SampleFormatChanged & flag) == SampleFormatChanged;
        }
        public static boolean isSampleData(int flag) {
            // Same single-bit test for 0x01: flag 0x21 (SampleData with SegmentEnd) returns true,
            // flag 0x20 returns false.
            return (SampleData & flag) == SampleData;
        }
    }

    // EVENT_TYPEs
    public static final int ET_UNKNOWN = 0;
    /**
     * Category bases sit in the upper 16 bits, and each event adds a small offset in the lower
     * bits, so ET_MEDIAPLAYER (0x00060000) and ET_SOURCE (0x00030000) never overlap for offsets
     * below 0x10000.
     */
    public static final int ET_SOURCE = 0x00030000;

    public static final int ET_MEDIAPLAYER = 0x00060000;
    /**
     * Offsets are declared out of numeric order (SEEKCOMPLETED is +11, declared after +13) and
     * leave gaps such as +14 and +20 to +31. A new event must pick an offset not already taken,
     * since handlers compare the full int.
     */
    public static final int ET_MEDIAPLAYER_PREPARE = ET_MEDIAPLAYER + 1;
    public static final int ET_MEDIAPLAYER_PLAY = ET_MEDIAPLAYER + 2;
    public static final int ET_MEDIAPLAYER_PAUSE = ET_MEDIAPLAYER + 3;
    public static final int ET_MEDIAPLAYER_SEEKTO = ET_MEDIAPLAYER + 4;
    public static final int ET_MEDIAPLAYER_SWITCHBITRATE = ET_MEDIAPLAYER + 5;
    public static final int ET_MEDIAPLAYER_SWITCHAUDIO = ET_MEDIAPLAYER + 6;
    public static final int ET_MEDIAPLAYER_STOP = ET_MEDIAPLAYER + 7;
    public static final int ET_MEDIAPLAYER_VIDEOSIZECHANGED = ET_MEDIAPLAYER + 8;
    public static final int ET_MEDIAPLAYER_SEEKRANGECHANGED = ET_MEDIAPLAYER + 9;
    public static final int ET_MEDIAPLAYER_BITRATECHANGED = ET_MEDIAPLAYER + 10;
    public static final int ET_MEDIAPLAYER_CLOSEDCAPTION = ET_MEDIAPLAYER + 12;
    public static final int ET_MEDIAPLAYER_INFOMATION = ET_MEDIAPLAYER + 13;
    public static final int ET_MEDIAPLAYER_SEEKCOMPLETED = ET_MEDIAPLAYER + 11;
    public static final int ET_MEDIAPLAYER_DATASTREAM = ET_MEDIAPLAYER + 15;
    public static final int ET_MEDIAPLAYER_UNKNOWNTAG = ET_MEDIAPLAYER + 16;
    public static final int ET_MEDIAPLAYER_CODEC_INFORMATION = ET_MEDIAPLAYER + 17;
    public static final int ET_MEDIAPLAYER_BUFFERTIME = ET_MEDIAPLAYER + 19;
    public static final int ET_MEDIAPLAYER_WEBVTT = ET_MEDIAPLAYER + 18;
    public static final int ET_MEDIAPLAYER_AUDIOONLY = ET_MEDIAPLAYER + 36;
    public static final int ET_MEDIAPLAYER_COMPLETION = ET_MEDIAPLAYER + 32;
    public static final int ET_MEDIAPLAYER_EXTERNALPLAYER = ET_MEDIAPLAYER + 33;
    public static final int ET_MEDIAPLAYER_COMPLETION_FINAL = ET_MEDIAPLAYER + 34;
    public static final int ET_MEDIAPLAYER_DRM_ENCRYPTED = ET_MEDIAPLAYER + 35;
    /**
     * 0xEFFF keeps the error code inside the media player category: 0x00060000 + 0xEFFF =
     * 0x0006EFFF, still below the next 0x00070000 block.
     */
    public static final int ET_MEDIAPLAYER_ERROR = ET_MEDIAPLAYER + 0xEFFF;

    /**
     * Bit 28 is above every category base used here, so ORing it onto a request code yields a
     * distinct completion code that clears back cleanly: PREPARE 0x00060001 | 0x10000000 =
     * 0x10060001, and clearing bit 28 restores 0x00060001.
     */
    public static final int ET_FLAG_COMPLETED = 0x10000000;
    public static final int ET_MEDIAPLAYER_PREPARE_COMPLETED = ET_MEDIAPLAYER_PREPARE | ET_FLAG_COMPLETED;
    public static final int ET_MEDIAPLAYER_PLAY_COMPLETED = ET_MEDIAPLAYER_PLAY | ET_FLAG_COMPLETED;
    public static final int ET_MEDIAPLAYER_PAUSE_COMPLETED = ET_MEDIAPLAYER_PAUSE | ET_FLAG_COMPLETED;
    public static final int ET_MEDIAPLAYER_SEEKTO_COMPLETED = ET_MEDIAPLAYER_SEEKTO | ET_FLAG_COMPLETED;
    public static final int ET_MEDIAPLAYER_SWITCHBITRATE_COMPLETED = ET_MEDIAPLAYER_SWITCHBITRATE | ET_FLAG_COMPLETED;
    public static final int ET_MEDIAPLAYER_SWITCHAUDIO_COMPLETED = ET_MEDIAPLAYER_SWITCHAUDIO | ET_FLAG_COMPLETED;
    public static final int ET_MEDIAPLAYER_STOP_COMPLETED = ET_MEDIAPLAYER_STOP | ET_FLAG_COMPLETED;

    // Log Levels
    public static final int LogLevel_None = 0;
    public static final int LogLevel_Debug = 1;
    public static final int LogLevel_Warning = 2;
    public static final int LogLevel_Error = 4;
    public static final int LogLevel_Any = 16;
    public static final int LogLevel_All = 0xFF;

    // Error WHAT
    public static final int ERROR_WHAT_MEDIAPLAYER = 4;

    // EXTRA_ERROR_XXX
    public static final int ERROR_EXTRA_UNKNOWN = 1;
    public static final int ERROR_EXTRA_PREPARE = 2;
    public static final int ERROR_EXTRA_SEEK = 3;
    public static final int ERROR_EXTRA_VIDEODECODER = 4;
    public static final int ERROR_EXTRA_AUDIODECODER = 5;
    public static final int ERROR_EXTRA_IO = 6;
    public static final int ERROR_EXTRA_UNSUPPORTED = 7;
    public static final int ERROR_EXTRA_TIMEOUT = 8;
    public static final int ERROR_EXTRA_NETWORK = 9;
    public static final int ERROR_EXTRA_DOWNLOAD = 10;
    public static final int ERROR_EXTRA_AUDIOINITFAILED = 11;
    public static final int ERROR_EXTRA_DOWNLOAD_MBRM3U8 = 12;
    public static final int ERROR_EXTRA_INVALID_M3U8 = 13;
    public static final int ERROR_EXTRA_PARSE_MBRM3U8 = 14;
    public static final int ERROR_EXTRA_PARSE_SBRM3U8 = 15;
    public static final int ERROR_EXTRA_NO_STREAM = 16;
    public static final int ERROR_EXTRA_MALFORMED = 17;
    public static final int ERROR_EXTRA_COMPLETION = 18;
    public static final int ERROR_EXTRA_IDLE_REASON_CANCELED = 19;

    public static final int ERROR_EXTRA_LICENSE_INCORRECT = 21;
    public static final int ERROR_EXTRA_LICENSE_EXPIRED = 22;

    public static final int ERROR_EXTRA_VIDEOINITFAILED = 23;

    // CPUType
    public enum CPUType { Unknown, NEON, VFPV3, VFP }
    public enum FileFormat { MP4, GIF }

    /**
     * Has a single abstract method, so a lambda can supply the position callback; the boolean
     * result is left to the implementer.
     */
    public interface EventTrigger {
        boolean updatePosition(long position);
    }

    /**
     * Constructor arguments replace the "" defaults directly, so passing null leaves a null field.
     */
    public static class KeyValue {
        public String key = "";
        public String value = "";
        public KeyValue(String k, String v) {
            key = k;
            value = v;
        }

        public boolean isSameKey(String k) {
            // Uses String.compareToIgnoreCase, so "Content-Type" matches "content-type" and
            // returns true. A null key or a null k throws NullPointerException.
            return key.compareToIgnoreCase(k) == 0;
        }

        public void setValue(String v) {
            value = v;
        }
    }
    /**
     * Serializable so instances can be written with Java object streams; all four string fields
     * start as "" rather than null.
     */
    public static class KeyData implements Serializable {
        /**
         * Fixed so that serialized instances stay readable across builds; changing it makes
         * existing serialized data fail with InvalidClassException on read.
         */
        private static final long serialVersionUID = 6851987326888654173L;
        public String publicKey = "";
                      public  String deviceKey = "";
        public String privateKey = "";
        public String decryptKey = "";
    }

    /**
     * codec holds one of the CODEC_* values and flags a combination of SampleType bits; size is
     * kept apart from data and is what toString reports.
     */
    public static class StreamSample {
        public int    codec = 0;
        public int    flags = 0;
        public long   dts = 0;
        public long   pts = 0;
        public int    width = 0;
        public int    height = 0;
        public boolean isKey = true;
        public byte[] data = null;
        public int    size = 0;

        @Override
        public String toString() {
            // Prints every field except the byte array, with isKey spelled out as true or false.
            return String.format("codec:%d, flags:%d, dts:%d, pts:%d, width:%d, height:%d, isKey:%s, size:%d",
                    codec, flags, dts, pts, width, height, (isKey ? "true" : "false"), size);
        }
    }

    /**
     * toString prints size under the label "buffer" and leaves out isCodecConfig and the byte
     * contents.
     */
    public static class MediaSample {
        public int    flags = 0;
        public byte[] buffer = null;
        public int    size = 0;
        public long   timestamp = 0;
        public boolean isCodecConfig = false;
        public boolean isKey = true;

        @Override
        public String toString() {
            return String.format("flags:%d, buffer:%d, timestamp:%d, isKey:%s", flags, size, timestamp, (isKey ? "true" : "false"));
        }
    }
    public static class SeekRange {
        public long beginTime = 0;
        public long endTime = 0;

        public SeekRange() {
            beginTime = 0;
            endTime = 0;
        }

        public SeekRange(long begin, long end) {
            setSeekRange(begin, end);
        }

        public void setSeekRange(long begin, long end) {
            beginTime = begin;
            endTime = end;
        }

        /**
         * Needs a non-negative start and an end strictly after it: (0, 0) fails, so a
         * default-constructed range is invalid, while (0, 5000) passes. Package-private, so only
         * this package can call it.
         */
        boolean isValid() {
            return beginTime >= 0 && endTime > beginTime;
        }
    }

    public static class VideoSize {
        public int width = 0;
        public int height = 0;

        public VideoSize() {
            width = 0;
            height = 0;
        }

        /**
         * Goes through setVideoSize so both constructors set the fields the same way.
         */
        public VideoSize(int w, int h) {
            setVideoSize(w, h);
        }

        public void setVideoSize(int w, int h) {
            width = w;
            height = h;
        }
    }

    public static class IdBitrate {
        public int id = 0;
        public int bitrate = 0;

        public IdBitrate(int streamId, int bitrateValue) {
            id = streamId;
            bitrate = bitrateValue;
        }

        @Override
        public String toString() {
            // A negative id gives an "Auto" label, with the bitrate added only when it is
            // positive. Division by 1000 truncates: id -1 with 2500000 gives "Auto - 2500Kbps", id
            // -1 with 0 gives "Auto", and id 3 with 800500 gives "800Kbps".
            return id < 0 ? (bitrate > 0 ? (String.format("Auto - %dKbps", bitrate/1000)) : "Auto") : String.format("%dKbps", bitrate/1000);
        }
    }

    public static class IdLanguage {
        public int  id = 0;
        public String language = "";
        public String name = "";

        public IdLanguage(int streamId, String scriptLanguage, String scriptName) {
            id = streamId;
            language = scriptLanguage;
            name = scriptName;
        }

        @Override
        public String toString() {
            // Joins the three fields with colons, e.g. id 2, "eng", "English" gives
            // "2:eng:English".
            return String.format("%d:%s:%s", id, language, name);
        }
    }

    public static class PlayerInfo {
        public int    videoWidth = 0;
        public int    videoHeight = 0;
        public int    playingBitrate = 0;
        public long   bytesLoaded = 0;
        public String multiCDNBytes = "";
        public int    displayFrameCount = 0;
        public int    discardSampleCount = 0;
        public int    dropFrameCount = 0;
        /**
         * Starts at -1 rather than 0, and toString prints it unchanged, so an unset value reads
         * "-1%".
         */
        public int    bufferingPercent = -1;
        public long   bufferDuration = 0; // in millisecond
        public String downloadUrl = "";
        public long   downloadReadBytes = 0;
        public long   downloadTotalBytes = 0;
        public int    downloadSpeed = 0;
        public String videoCodec = "";

        @Override
        public String toString() {
            // playingBitrate is divided by 1000 before the Kbps label, but downloadSpeed is
            // appended as stored; bufferDuration is printed in milliseconds.
            StringBuffer strBuffer = new StringBuffer(4096);
            strBuffer.append("Video Size : ").append(videoWidth).append(" x ").append(videoHeight).append("\n");
            strBuffer.append("Playing Bitrate : ").append(playingBitrate/1000).append(" Kbps").append("\n");
            strBuffer.append("Bytes Loaded : ").append(bytesLoaded).append("\n");
            strBuffer.append("MultiCDN Bytes :").append(multiCDNBytes).append("\n");
            strBuffer.append("Display Frames : ").append(displayFrameCount).append("\n");
            strBuffer.append("Discard Samples : ").append(discardSampleCount).append("\n");
            strBuffer.append("Dropped Frames : ").append(dropFrameCount).append("\n");
            strBuffer.append("Buffering Percent : ").append(bufferingPercent).append("%").append("\n");
            strBuffer.append("Buffer Duration : ").append(bufferDuration).append(" ms").append("\n");
            strBuffer.append("Download Url : ").append(downloadUrl).append("\n");
            strBuffer.append("Download Progesss : ").append(downloadReadBytes).append("/").append(downloadTotalBytes).append("\n");
            strBuffer.append("Download Speed : ").append(downloadSpeed).append(" Kbps").append("\n");
            strBuffer.append("Video Codec : ").append(videoCodec).append("\n");
            return strBuffer.toString();
        }
    }

    public static class DownloadError {
        public int m3u8Count = 0;
        public int tsCount = 0;
        public int keyCount = 0;
        public String description = "";

        @Override
        public String toString() {
            // keyCount goes through %s, which formats the boxed int as its decimal digits, so the
            // output matches %d.
            return String.format("m3u8:%d, ts:%d, key:%s, description:%s", m3u8Count, tsCount, keyCount, description);
        }
    }

    /**
     * width, height and colorFormat default to 0 and are not derived from anything here; bitRate,
     * frameRate and keyInterval start at 800000, 25.0 and 2.
     */
    public static class AVCConfig {
        public int width = 0;
        public int height = 0;
        public int bitRate = 800000;
        public float frameRate = 25.0f;
        public int colorFormat = 0;
        public int keyInterval = 2;
    }

    public static class AACConfig {
        public int    channels   = 2;
        /**
         * Default stereo 16-bit at 44100 Hz, which is 44100 × 2 × 16 = 1411200 raw bits per second
         * against the 128000 bitRate default.
         */
        public int    sampleRate = 44100;
        public int    bitsPerSample = 16;
        public int    bitRate       = 128000;
    }

    public static class GIFConfig {
        public int width = 0;
        public int height = 0;
        /**
         * Nothing in this class clamps quality to the 0–100 range.
         */
        public int quality = 100; // 0 = lowest quality ; 100 = highest quality
        public int frameRate = 25;
    }
    public static class UnKnownTag {
        /**
         * Fields are package-private, so only code in com.garlavo.media.core can read or fill
         * them; the list starts empty, never null.
         */
        long sequenceIndex = -1;
        List<String> tags = new ArrayList<String>();
    }

    public static class DoubleClickCMD {
        /**
         * Each list holds the strings for one playback milestone. For a 40-second creative, the
         * quartile lists fall due at 10, 20 and 30 seconds.
         */
        long adID = -1;
        long sequenceIndex = -1;
        List<String> impression = new ArrayList<String>(); // fire at THE BEGINNING of the ad
        List<String> creativeView = new ArrayList<String>();   // fire when the player is able to play the ad, either preloaded or streaming
        List<String> start = new ArrayList<String>();  // fire when the creative begins to play
        List<String> firstQuartile = new ArrayList<String>();  // fire when the downloading media data has played length >= 25%
        List<String> midpoint = new ArrayList<String>();   // fire when the downloading media data has played length >= 50%
        List<String> thirdQuartile = new ArrayList<String>();  // fire when the downloading media data has played length >= 75%
        List<String> complete = new ArrayList<String>();   // fire when the creative has finished playing
        /**
         * One sent flag exists for each of start, firstQuartile, midpoint, thirdQuartile and
         * complete; impression and creativeView have none. All start false.
         */
        boolean isStartSend = false;
        boolean isFirstQuartileSend = false;
        boolean isMidPointSend = false;
        boolean isThirdQSend = false;
        boolean isCompleteSend = false;
    }
}
