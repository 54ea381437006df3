/*
 * Stand-in for the app operator's servers (image and media hosts, the upload host, and the sample
 * image hosts the code names): generated placeholder files.
 *
 * Images are solid-colour PNGs computed at request time from the file name (the colour is a hash
 * of the name, the size may be given as name_WxH.png). Videos are small MP4-shaped files and HLS
 * playlists with MPEG-TS segments; their sizes are fixed by the name, so the sizes the feed
 * reports (fileSize, videoSize) are the sizes served here. A file's or closed playlist's running
 * time goes with it as X-Content-Duration (seconds); a live playlist has none. Uploads are parsed from the
 * multipart bodies UploadImage sends.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

/**
 * Builds every placeholder on request from the file name alone, never from stored media, so a
 * given name always yields the same bytes. The synchronized image and mp4 methods keep results in
 * one shared cache keyed by kind and name stem. The multipart helpers pick out only a field's
 * name, a file name and the part bytes.
 */
final class Media {

    private static final Pattern SIZE = Pattern.compile(".*_(\\d{1,4})x(\\d{1,4})$");
    private static final int TS_PACKET = 188;
    private static final int SEGMENT_SECONDS = 10;
    private static final int CLOSED_SEGMENTS = 6;
    private static final Map<String, byte[]> CACHE = new HashMap<String, byte[]>();

    private Media() {
    }

    /** A PNG for any image name; the extension asked for is ignored (PNG decoders sniff). */
    static synchronized byte[] image(String name) throws IOException {
        String key = stem(name);
        byte[] cached = CACHE.get("img:" + key);
        if (cached != null) {
            return cached;
        }
        int w = 320;
        int h = 240;
        Matcher m = SIZE.matcher(key);
        if (m.matches()) {
            w = Math.max(1, Math.min(2048, Integer.parseInt(m.group(1))));
            h = Math.max(1, Math.min(2048, Integer.parseInt(m.group(2))));
        } else if (key.startsWith("head_") || key.startsWith("menu_") || key.startsWith("ch_") || key.startsWith("live_")) {
            w = 120;
            h = 120;
        }
        int hash = key.hashCode();
        Color c = Color.getHSBColor(((hash >>> 8) & 0xff) / 255f, 0.45f, 0.85f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.setColor(c.darker());
        g.fillRect(0, h - Math.max(1, h / 8), w, Math.max(1, h / 8));
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        byte[] bytes = out.toByteArray();
        CACHE.put("img:" + key, bytes);
        return bytes;
    }

    /** The 1x1 GIF the beacon collectors answer with. */
    static byte[] pixel() {
        return new byte[] {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0,
            (byte) 0xff, (byte) 0xff, (byte) 0xff, '!', (byte) 0xf9, 4, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0,
            1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'};
    }

    /** Size in bytes of the MP4 served for a file name: 48 to 112 KiB, fixed by the name. */
    static int mp4Size(String name) {
        return 48 * 1024 + (Math.abs(stem(name).hashCode()) % 64) * 1024;
    }

    /** An MP4-shaped file: an ftyp box followed by one mdat box filled with a name-derived pattern. */
    static synchronized byte[] mp4(String name) {
        byte[] cached = CACHE.get("mp4:" + stem(name));
        if (cached != null) {
            return cached;
        }
        int size = mp4Size(name);
        byte[] b = new byte[size];
        byte[] ftyp = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
        System.arraycopy(ftyp, 0, b, 0, ftyp.length);
        int mdat = size - ftyp.length;
        b[24] = (byte) (mdat >>> 24);
        b[25] = (byte) (mdat >>> 16);
        b[26] = (byte) (mdat >>> 8);
        b[27] = (byte) mdat;
        b[28] = 'm';
        b[29] = 'd';
        b[30] = 'a';
        b[31] = 't';
        int seed = stem(name).hashCode();
        for (int i = 32; i < size; i++) {
            seed = seed * 1103515245 + 12345;
            b[i] = (byte) (seed >>> 16);
        }
        CACHE.put("mp4:" + stem(name), b);
        return b;
    }

    /**
     * An HLS playlist. A live stream (no programme suffix) slides with the clock; a programme
     * (name_yyyyMMddHHmm, as the EPG's ppt makes it) or a VOD stream is a closed list.
     */
    static String playlist(String path, boolean live) {
        String stemPath = path.substring(0, path.length() - ".m3u8".length());
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS + "\n");
        long first = live ? System.currentTimeMillis() / 1000 / SEGMENT_SECONDS : 0;
        sb.append("#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        int count = live ? 3 : CLOSED_SEGMENTS;
        for (int i = 0; i < count; i++) {
            sb.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n");
            sb.append(stemPath.substring(stemPath.lastIndexOf('/') + 1)).append('-').append(first + i).append(".ts\n");
        }
        if (!live) {
            sb.append("#EXT-X-ENDLIST\n");
        }
        return sb.toString();
    }

    /** The running time in seconds of a closed playlist; a live one has none. */
    static int playlistSeconds() {
        return CLOSED_SEGMENTS * SEGMENT_SECONDS;
    }

    /** One MPEG-TS segment of null packets (PID 0x1FFF), 64 packets long. */
    static byte[] tsSegment() {
        byte[] b = new byte[TS_PACKET * 64];
        for (int p = 0; p < 64; p++) {
            int o = p * TS_PACKET;
            b[o] = 0x47;
            b[o + 1] = 0x1f;
            b[o + 2] = (byte) 0xff;
            b[o + 3] = (byte) (0x10 | (p & 0x0f));
            for (int i = 4; i < TS_PACKET; i++) {
                b[o + i] = (byte) 0xff;
            }
        }
        return b;
    }

    /**
     * The first file part of a multipart/form-data body, or null. Returns {fieldName, fileName}
     * in names and the bytes as the result.
     */
    static byte[] firstPart(byte[] body, String contentType, String[] names) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) {
                boundary = p.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return null;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] fallback = null;
        String[] fallbackNames = new String[2];
        int start = indexOf(body, delim, 0);
        while (start >= 0) {
            int headStart = start + delim.length;
            if (headStart + 2 > body.length || (body[headStart] == '-' && body[headStart + 1] == '-')) {
                break;
            }
            headStart += 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = headEnd < 0 ? -1 : indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
            if (next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            byte[] data = new byte[next - headEnd - 4];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            names[0] = headerParam(head, "name");
            names[1] = headerParam(head, "filename");
            if (names[1] != null) {
                return data;
            }
            if (fallback == null) {
                fallback = data;
                fallbackNames[0] = names[0];
            }
            start = next + 2;
        }
        names[0] = fallbackNames[0];
        names[1] = null;
        return fallback;
    }

    /** The value of a named multipart field that is not a file (e.g. "json"), or null. */
    static String field(byte[] body, String contentType, String field) {
        String[] names = new String[3];
        String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String text = new String(body, StandardCharsets.UTF_8);
        for (String part : text.split("--" + Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            names[0] = headerParam(part.substring(0, headEnd), "name");
            if (field.equals(names[0])) {
                String v = part.substring(headEnd + 4);
                return v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v;
            }
        }
        return null;
    }

    private static String headerParam(String head, String key) {
        Matcher m = Pattern.compile("(?i)[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static String stem(String name) {
        String n = name.substring(name.lastIndexOf('/') + 1);
        int dot = n.lastIndexOf('.');
        return dot > 0 ? n.substring(0, dot) : n;
    }
}
