/*
 * Tests the sound file reader and the ringtone saver on plain JUnit with a temporary folder. The
 * first test expects a generated 40-frame MP3 to report 40 frames and a positive rate and frame
 * size. It expects a five-frame cut from frame 10 to hold exactly the bytes between those frames'
 * offsets, and the saver to report one progress value per frame of the cut. The second test
 * expects an IOException from the reader for a zero-filled, an empty and a missing file, and from
 * the saver for the first two.
 */
package tallavik.banclk.bestcool.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.StandIns;
import tallavik.banclk.bestcool.media.RingtoneFileSaver;

/**
 * Frame arithmetic of the sound file and the checks of the saver, on plain Java.
 */
public class SoundFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Files are created through TemporaryFolder.newFile, which throws if the name already exists,
	 * so each file in a test needs its own name.
	 */
	File write(String name, byte[] bytes) throws IOException {
		File file = tmp.newFile(name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		return file;
	}

	@Test
	public void countsFramesAfterTheTagAndCopiesAWholeFrameRange() throws Exception {
		SoundFile sound = new SoundFile(write("song.mp3", StandIns.mp3("T", "A", "B", 40)));
		assertEquals(40, sound.getNumFrames());
		assertTrue(sound.getSampleRate() > 0);
		assertTrue(sound.getSamplesPerFrame() > 0);

		File cut = tmp.newFile("cut.mp3");
		sound.writeFile(cut, 10, 5);
		// Five frames from frame 10 span mOffsets[10] up to mOffsets[15]. Equal lengths mean the
		// cut holds only those frame bytes, with no tag or header added, and re-reading it must
		// then find exactly five frames.
		assertEquals(sound.mOffsets[15] - sound.mOffsets[10], cut.length());
		assertEquals(5, new SoundFile(cut).getNumFrames());
		List<Double> progress = new ArrayList<Double>();
		RingtoneFileSaver.save(cut.getPath(), f -> progress.add(f));
		// The saver is expected to call the listener once per frame, so five times here, with the
		// last value exactly 1.0 (delta 0).
		assertEquals(5, progress.size());
		assertEquals(1.0, progress.get(4), 0);
	}

	@Test
	public void filesWithoutFramesAreRefused() throws Exception {
		// 4000 zero bytes contain no 0xFF byte, so no MPEG frame sync can be found in them; the
		// empty file has no bytes and the missing one cannot be opened.
		File noise = write("noise.mp3", new byte[4000]);
		File empty = write("empty.mp3", new byte[0]);
		for (File f : new File[] { noise, empty, new File(tmp.getRoot(), "missing.mp3") }) {
			try {
				new SoundFile(f);
				fail(f.getName());
			} catch (IOException expected) {
			}
		}
		// The missing file is tried only on the reader; this loop covers the two files that exist.
		for (File f : new File[] { noise, empty }) {
			try {
				RingtoneFileSaver.save(f.getPath(), p -> true);
				fail(f.getName());
			} catch (IOException expected) {
			}
		}
	}
}
