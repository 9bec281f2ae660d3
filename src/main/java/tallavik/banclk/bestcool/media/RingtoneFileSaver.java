/*
 * Reads the whole file into memory, then steps from byte 0 from one frame header to the next.
 * After each frame it tells the listener how much of the file has been passed, as a fraction. The
 * walk ends at the first byte that isn't a frame, at a zero length, at the end of the data, or
 * when the listener returns false. An empty file, or one with no frame at its start, throws
 * IOException. The file is only read.
 */
package tallavik.banclk.bestcool.media;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.mp3.MPEGFrameHeader;

/**
 * Reopens a written ringtone file and walks its MP3 frames, reporting progress.
 */
public class RingtoneFileSaver {
	/**
	 * Receives the share of the file read, from 0 to 1; false stops the walk.
	 */
	public interface ProgressListener {
		boolean onProgress(double fractionComplete);
	}

	public static void save(String path, ProgressListener listener) throws IOException {
		File file = new File(path);
		byte[] data = new byte[(int) file.length()];
		if (data.length == 0) {
			throw new IOException("Empty file " + path);
		}
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		ByteBuffer buffer = ByteBuffer.wrap(data);
		int pos = 0;
		while (pos + MPEGFrameHeader.HEADER_SIZE <= data.length) {
			buffer.position(pos);
			if (!MPEGFrameHeader.isMPEGFrame(buffer)) break;
			int length;
			try {
				length = MPEGFrameHeader.parseMPEGHeader(buffer).getFrameLength();
			} catch (InvalidAudioFrameException e) {
				break;
			}
			if (length <= 0) break;
			pos += length;
			// The last frame's declared length can reach past the data, so the fraction is
			// clamped: a 1000-byte file whose frames end at 1044 reports 1.0.
			if (!listener.onProgress(Math.min(1.0, (double) pos / data.length))) break;
		}
		if (pos == 0) {
			throw new IOException("No MP3 frame in " + path);
		}
	}
}
