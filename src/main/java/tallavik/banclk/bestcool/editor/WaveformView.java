/*
 * Draws a green band between the start and end markers, with a white line at each. The view width
 * stands for the whole frame count, and a position is a frame index of the SoundFile. Time is
 * converted to positions and back through the file's sample rate and samples per frame, and those
 * conversions give 0 while no file is set. setParameters and resetZoom only store fields, so a
 * caller who wants the change shown must ask for a redraw.
 */
package tallavik.banclk.bestcool.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the whole sound file with the part between the start and end markers highlighted. One
 * position is one MP3 frame; there is no zoom.
 */
public class WaveformView extends View {
	public WaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.GREEN);
		mMarkerPaint.setColor(Color.WHITE);
	}

	void setSoundFile(SoundFile soundFile) {
		mSoundFile = soundFile;
	}

	void setParameters(int start, int end, int offset) {
		mStartMarkerPos = start;
		mEndMarkerPos = end;
		mStartPos = offset;
	}

	int millisecsToPosition(int msecs) {
		return secondsToPosition(msecs / 1000.0);
	}

	/**
	 * At 44100 Hz and 1152 samples per frame, 2 seconds gives 88200 / 1152 = 76.56, and adding 0.5
	 * before the cast rounds it to 77.
	 */
	int secondsToPosition(double seconds) {
		if (mSoundFile == null) return 0;
		return (int) (seconds * mSoundFile.getSampleRate()
				/ mSoundFile.getSamplesPerFrame() + 0.5);
	}

	double positionToSeconds(int pos) {
		if (mSoundFile == null) return 0;
		return pos * (double) mSoundFile.getSamplesPerFrame()
				/ mSoundFile.getSampleRate();
	}

	int positionToMillisecs(int pos) {
		return (int) (positionToSeconds(pos) * 1000 + 0.5);
	}

	void resetZoom() {
		mStartPos = 0;
		mStartMarkerPos = 0;
		mEndMarkerPos = getFrames();
	}

	int getStartMarkerPos() {
		return mStartMarkerPos;
	}

	int getEndMarkerPos() {
		return mEndMarkerPos;
	}

	int getStartPos() {
		return mStartPos;
	}

	int getFrames() {
		return mSoundFile == null ? 0 : mSoundFile.getNumFrames();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int frames = getFrames();
		// With no frames there is nothing to scale by, so nothing is drawn and no division by zero
		// happens.
		if (frames == 0) return;
		int width = getWidth();
		// The float cast comes before the multiply so pixels aren't lost to integer division:
		// marker 50 of 200 frames on a 400-pixel view gives x = 100.
		float start = (float) mStartMarkerPos * width / frames;
		float end = (float) mEndMarkerPos * width / frames;
		canvas.drawRect(start, 0, end, getHeight(), mPaint);
		canvas.drawLine(start, 0, start, getHeight(), mMarkerPaint);
		canvas.drawLine(end, 0, end, getHeight(), mMarkerPaint);
	}

	final Paint mPaint = new Paint();
	final Paint mMarkerPaint = new Paint();
	SoundFile mSoundFile;
	int mStartMarkerPos;
	int mEndMarkerPos;
	int mStartPos;
}
