package tallavik.banclk.bestcool.editor;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.jaudiotagger.audio.mp3.MPEGFrameHeader;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;

/**
 * An MP3 file read as a list of frames, so a range of whole frames can be copied to a new file.
 */
class SoundFile {
	SoundFile(File file) throws IOException {
		mFile = file;
		long start;
		try {
			start = new MP3AudioHeader(file,
					AbstractID3v2Tag.getV2TagSizeIfExists(file)).getMp3StartByte();
		} catch (InvalidAudioFrameException e) {
			throw new IOException("No MP3 frame in " + file.getName());
		}
		byte[] data = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(data);
		} finally {
			in.close();
		}
		// Frame i spans mOffsets[i] to mOffsets[i + 1]; the walk stops at the first byte that is
		// no whole frame (an ID3v1 tag or the end of the file).
		ByteBuffer buffer = ByteBuffer.wrap(data);
		mOffsets = new int[1024];
		int pos = (int) start;
		while (pos + MPEGFrameHeader.HEADER_SIZE <= data.length) {
			buffer.position(pos);
			if (!MPEGFrameHeader.isMPEGFrame(buffer)) break;
			MPEGFrameHeader header;
			try {
				header = MPEGFrameHeader.parseMPEGHeader(buffer);
			} catch (InvalidAudioFrameException e) {
				break;
			}
			int length = header.getFrameLength();
			if (length <= 0 || pos + length > data.length) break;
			if (mNumFrames == 0) {
				mSampleRate = header.getSamplingRate();
				mSamplesPerFrame = header.getNoOfSamples();
			}
			if (mNumFrames + 1 == mOffsets.length) {
				mOffsets = Arrays.copyOf(mOffsets, mOffsets.length * 2);
			}
			mOffsets[mNumFrames++] = pos;
			pos += length;
		}
		if (mNumFrames == 0) {
			throw new IOException("No MP3 frame in " + file.getName());
		}
		mOffsets[mNumFrames] = pos;
	}

	int getNumFrames() {
		return mNumFrames;
	}

	int getSampleRate() {
		return mSampleRate;
	}

	int getSamplesPerFrame() {
		return mSamplesPerFrame;
	}

	/**
	 * Copies numFrames whole frames from startFrame on into out; no frames make no file.
	 */
	void writeFile(File out, int startFrame, int numFrames) throws IOException {
		int begin = mOffsets[startFrame];
		byte[] data = new byte[mOffsets[startFrame + numFrames] - begin];
		if (data.length == 0) return;
		RandomAccessFile in = new RandomAccessFile(mFile, "r");
		try {
			in.seek(begin);
			in.readFully(data);
		} finally {
			in.close();
		}
		FileOutputStream os = new FileOutputStream(out);
		try {
			os.write(data);
		} finally {
			os.close();
		}
	}

	final File mFile;
	int[] mOffsets;
	int mNumFrames;
	int mSampleRate;
	int mSamplesPerFrame;
}
