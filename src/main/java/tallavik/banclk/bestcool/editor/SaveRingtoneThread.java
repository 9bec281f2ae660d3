/*
 * Writes the frames from startFrame up to endFrame of the activity's sound file to outPath on a
 * background thread, then passes that file to RingtoneFileSaver. On either outcome it dismisses
 * the progress dialog and posts a success or error runnable to the activity's handler. Results
 * reach the UI only through those posts, which run on the handler's thread.
 */
package tallavik.banclk.bestcool.editor;

import java.io.File;

import tallavik.banclk.bestcool.R;
import tallavik.banclk.bestcool.media.RingtoneFileSaver;

class SaveRingtoneThread extends Thread {
    SaveRingtoneThread(RingdroidEditActivity activity, String outPath, int startFrame,  
    	    int endFrame, CharSequence title, int fileKind) {
        mActivity = activity;
        mOutPath = outPath;
        mStartFrame = startFrame;
        mEndFrame = endFrame;
        mFileKind = fileKind;
        mTitle = title;
    }
    
    @Override
    public void run() {
        // Write the selected frames to the output file, then hand the
        // file on to the saver.
        File outFile = new File(mOutPath);

        try {
             // The third argument is a frame count, e.g. frames 100 to 250 write 150 frames.
             mActivity.soundFile.writeFile(
            		 outFile, mStartFrame, (mEndFrame - mStartFrame));
        	
            RingtoneFileSaver.save(
            		mOutPath, new SaveProgressListener(this));
        } catch (Exception e) {
            mActivity.progressDialog.dismiss();
            CharSequence errorMessage;
            // A full disk gets its own message and a null exception; any other failure keeps the
            // exception for SaveErrorRunnable.
            if ("No space left on device".equals(e.getMessage())) {
                errorMessage = mActivity.getResources().getText(
                		R.string.no_space_error);
                e = null;
            } else {
                errorMessage = mActivity.getResources().getText(
                		R.string.write_error);
            }
            mActivity.handler.post(new SaveErrorRunnable(this, errorMessage, e));
            return;
        }

        mActivity.progressDialog.dismiss();

        mActivity.handler.post(new SaveSuccessRunnable(this, outFile));
    }
    
	final RingdroidEditActivity mActivity;
	final String mOutPath;
	final int mStartFrame;
	final int mEndFrame;
	final CharSequence mTitle;
	final int mFileKind;
}
