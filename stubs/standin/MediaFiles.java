/*
 * Stand-in media bytes: generated MP3 files (silent MPEG-1 Layer III frames behind an ID3v2.3 tag
 * naming the song) and generated PNG images, for the web stand-in and the media store stand-in;
 * also reads the duration of such an MP3 back from its frames.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

final class MediaFiles {

    /** Frames of a generated song: 766 frames of 1152 samples at 44100 Hz, about 20 seconds. */
    static final int SONG_FRAMES = 766;
    static final int SAMPLES_PER_FRAME = 1152;
    static final int SAMPLE_RATE = 44100;
    /** MPEG-1 Layer III, no CRC, 32 kbit/s, 44100 Hz, no padding, mono: 104 bytes a frame. */
    private static final byte[] FRAME_HEADER = { (byte) 0xFF, (byte) 0xFB, (byte) 0x10, (byte) 0xC0 };
    /**
     * Integer division gives 104 (4,608,000 / 44100 = 104.49, rounded down). A standard 32 kbit/s
     * encoder sets the padding bit on some frames to hold the average rate. These frames never
     * carry padding, so the file runs slightly under 32 kbit/s.
     */
    private static final int FRAME_LENGTH = 144 * 32000 / 44100;

    static int durationMs(int frames) {
        return (int) ((long) frames * SAMPLES_PER_FRAME * 1000 / SAMPLE_RATE);
    }

    static byte[] mp3(String title, String artist, String album, int frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] tag = id3(title, artist, album);
        out.write(tag, 0, tag.length);
        byte[] frame = new byte[FRAME_LENGTH];
        System.arraycopy(FRAME_HEADER, 0, frame, 0, 4);
        for (int i = 0; i < frames; i++) {
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    private static byte[] id3(String title, String artist, String album) {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        textFrame(frames, "TIT2", title);
        textFrame(frames, "TPE1", artist);
        textFrame(frames, "TALB", album);
        textFrame(frames, "TCON", "Pop");
        byte[] body = frames.toByteArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('I');
        out.write('D');
        out.write('3');
        out.write(3);
        out.write(0);
        out.write(0);
        int size = body.length;
        out.write((size >> 21) & 0x7F);
        out.write((size >> 14) & 0x7F);
        out.write((size >> 7) & 0x7F);
        out.write(size & 0x7F);
        out.write(body, 0, body.length);
        return out.toByteArray();
    }

    private static void textFrame(ByteArrayOutputStream out, String id, String text) {
        if (text == null) {
            return;
        }
        byte[] data;
        boolean ascii = true;
        for (int i = 0; i < text.length(); i++) {
            ascii &= text.charAt(i) < 0x80;
        }
        try {
            if (ascii) {
                byte[] b = text.getBytes("ISO-8859-1");
                data = new byte[b.length + 1];
                data[0] = 0;
                System.arraycopy(b, 0, data, 1, b.length);
            } else {
                byte[] b = text.getBytes("UTF-16");
                data = new byte[b.length + 1];
                data[0] = 1;
                System.arraycopy(b, 0, data, 1, b.length);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < 4; i++) {
            out.write(id.charAt(i));
        }
        out.write(data.length >>> 24);
        out.write(data.length >>> 16);
        out.write(data.length >>> 8);
        out.write(data.length);
        out.write(0);
        out.write(0);
        out.write(data, 0, data.length);
    }

    /**
     * Duration in ms of an MP3 file, counted over its MPEG audio frames (after any ID3v2 tag);
     * -1 if the file has no MPEG frames or cannot be read.
     */
    static int durationMs(File file) {
        try {
            return durationMs(new FileInputStream(file));
        } catch (IOException e) {
            return -1;
        }
    }

    /** The same over a stream (read to its end and closed), e.g. an HTTP answer's body. */
    static int durationMs(InputStream in) {
        try {
            byte[] data;
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                data = out.toByteArray();
            } finally {
                in.close();
            }
            int pos = 0;
            if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
                pos = 10 + ((data[6] & 0x7F) << 21 | (data[7] & 0x7F) << 14 | (data[8] & 0x7F) << 7 | (data[9] & 0x7F));
            }
            long samples = 0;
            int rate = 0;
            while (pos + 4 <= data.length) {
                int h = (data[pos] & 0xFF) << 24 | (data[pos + 1] & 0xFF) << 16 | (data[pos + 2] & 0xFF) << 8 | (data[pos + 3] & 0xFF);
                int length = frameLength(h);
                if (length <= 0) {
                    pos++;
                    continue;
                }
                rate = sampleRate(h);
                samples += ((h >> 19) & 3) == 3 ? 1152 : 576;
                pos += length;
            }
            return rate == 0 ? -1 : (int) (samples * 1000 / rate);
        } catch (IOException e) {
            return -1;
        }
    }

    private static final int[] BITRATES_V1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0 };
    private static final int[] BITRATES_V2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160, 0 };
    private static final int[] RATES = { 44100, 48000, 32000, 0 };

    private static int sampleRate(int h) {
        int version = (h >> 19) & 3;
        int rate = RATES[(h >> 10) & 3];
        return version == 3 ? rate : version == 2 ? rate / 2 : rate / 4;
    }

    /** Length of the Layer III frame with this header, or 0 if it is no such header. */
    private static int frameLength(int h) {
        if ((h & 0xFFE00000) != 0xFFE00000 || ((h >> 17) & 3) != 1 || ((h >> 19) & 3) == 1) {
            return 0;
        }
        int version = (h >> 19) & 3;
        int bitrate = (version == 3 ? BITRATES_V1 : BITRATES_V2)[(h >> 12) & 15] * 1000;
        int rate = sampleRate(h);
        if (bitrate == 0 || rate == 0) {
            return 0;
        }
        int padding = (h >> 9) & 1;
        return (version == 3 ? 144 : 72) * bitrate / rate + padding;
    }

    /** A size x size PNG: a colour picked from the name, with a lighter diagonal band. */
    static byte[] png(String name, int size) {
        int hash = name.hashCode();
        int r = 64 + ((hash >> 16) & 0x7F), g = 64 + ((hash >> 8) & 0x7F), b = 64 + (hash & 0x7F);
        byte[] raw = new byte[size * (size * 3 + 1)];
        int p = 0;
        for (int y = 0; y < size; y++) {
            raw[p++] = 0;
            for (int x = 0; x < size; x++) {
                boolean band = Math.abs(x - y) < size / 8;
                raw[p++] = (byte) (band ? 255 - r / 2 : r);
                raw[p++] = (byte) (band ? 255 - g / 2 : g);
                raw[p++] = (byte) (band ? 255 - b / 2 : b);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            z.write(buf, 0, n);
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x89);
        out.write('P');
        out.write('N');
        out.write('G');
        out.write('\r');
        out.write('\n');
        out.write(0x1A);
        out.write('\n');
        byte[] ihdr = { 0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0 };
        putInt(ihdr, 0, size);
        putInt(ihdr, 4, size);
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] head = new byte[8];
        putInt(head, 0, data.length);
        for (int i = 0; i < 4; i++) {
            head[4 + i] = (byte) type.charAt(i);
        }
        out.write(head, 0, 8);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(head, 4, 4);
        crc.update(data, 0, data.length);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.write(c, 0, 4);
    }
}
