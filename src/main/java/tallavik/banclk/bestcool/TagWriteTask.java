/*
 * Saves edited song tags for EditTags off the main thread. onPreExecute shows a progress dialog,
 * takes a snapshot of the four edit fields and the file path, and renames the cached album art and
 * lyric files to match the new names; the background step writes the tag; onPostExecute then
 * updates the media store and the views, dismisses the dialog, and closes EditTags when its items
 * list is set. The task fields are written only in onPreExecute and read later, which AsyncTask
 * orders before the background step.
 */
package tallavik.banclk.bestcool;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;

import java.io.File;

import tallavik.banclk.bestcool.util.FileCache;
import tallavik.banclk.bestcool.util.StorageUtils;

class TagWriteTask extends AsyncTask {
	ProgressDialog progressDialog;

	final EditTags tags;
	String filePath;
	String title;
	String artist;
	String album;
	String genre;

	TagWriteTask(EditTags editTags) {
		this.tags = editTags;
	}

	protected Boolean runInBackground(Void... params) {
		return Boolean.valueOf(writeTags());
	}

	protected void finishUpdate(Boolean success) {
		// On success the media store is updated first, then each old-value view and edit box shows
		// the saved value passed through StorageUtils.reencode.
		if (success.booleanValue()) {
			this.tags.updateMediaStore(this.filePath, this.title, this.artist, this.album);
			if (this.title != null) {
				this.tags.oldTitleView.setText(StorageUtils.reencode(this.title));
				this.tags.titleEdit.setText(StorageUtils.reencode(this.title));
			}
			if (this.artist != null) {
				this.tags.oldArtistView.setText(StorageUtils.reencode(this.artist));
				this.tags.artistEdit.setText(StorageUtils.reencode(this.artist));
			}
			if (this.album != null) {
				this.tags.oldAlbumView.setText(StorageUtils.reencode(this.album));
				this.tags.albumEdit.setText(StorageUtils.reencode(this.album));
			}
			if (this.genre != null) {
				this.tags.oldGenreView.setText(StorageUtils.reencode(this.genre));
				this.tags.genreEdit.setText(StorageUtils.reencode(this.genre));
			}
			if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
				this.progressDialog.dismiss();
		}
		// Runs whether or not the write succeeded; items is cleared and nulled before finish.
		if(this.tags.items !=null){
			this.tags.items.clear();
			this.tags.items=null;
			this.tags.finish();
		}
	}

	// Writes the edited fields into the file's tag, creating a tag when the file has none.
	// A failed read or write reports false.
	boolean writeTags() {
		try {
			// Any failure while reading, tagging or committing lands in the catch and reports
			// false, so finishUpdate skips the media store and view updates.
			AudioFile audioFile = AudioFileIO.read(new File(this.filePath));
			Tag tag = audioFile.getTag();
			if (tag == null) {
				ID3v24Tag newTag = new ID3v24Tag();
				newTag.setField(FieldKey.TITLE, this.title);
				newTag.setField(FieldKey.ARTIST, this.artist);
				newTag.setField(FieldKey.ALBUM, this.album);
				newTag.setField(FieldKey.GENRE, this.genre);
				audioFile.setTag(newTag);
				audioFile.commit();
			} else {
				tag.setField(FieldKey.TITLE, this.title);
				tag.setField(FieldKey.ARTIST, this.artist);
				tag.setField(FieldKey.ALBUM, this.album);
				tag.setField(FieldKey.GENRE, this.genre);
				audioFile.commit();
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return this.runInBackground((Void[])params);
	}

	@Override
	protected void onPostExecute(Object result)
	{
	    this.finishUpdate((Boolean)result);
	}

	@Override
	protected void onPreExecute() {
		this.progressDialog = new ProgressDialog(this.tags);
		this.progressDialog.setTitle("Change tags");
		this.progressDialog.setMessage("Changing...Please wait.");
		this.progressDialog.setIndeterminate(true);
		this.progressDialog.setCancelable(false);
		this.progressDialog.show();

		// Reading the edits here, on the main thread, keeps the background step away from the
		// views.
		this.filePath = this.tags.filePath;
		this.title = this.tags.titleEdit.getText().toString();
		this.artist = this.tags.artistEdit.getText().toString();
		this.album = this.tags.albumEdit.getText().toString();
		this.genre = this.tags.genreEdit.getText().toString();

		if (new File(EditTags.albumArtPath).exists()) {
			// Cached art is named artist_album.jpg from the values at the current position, so
			// artist A with album B gives "A_B.jpg", which is renamed to the edited artist and
			// album.
			this.tags.oldArtFile = new File(EditTags.albumArtPath + "/" +
					this.tags.artists[this.tags.position] + "_" + this.tags.albums[this.tags.position] + ".jpg");
			if (this.tags.oldArtFile.exists()) {
				this.tags.newArtFile = new File(EditTags.albumArtPath + "/" + this.artist + "_" + this.album + ".jpg");
				FileCache.renameFile(this.tags.oldArtFile, this.tags.newArtFile);
			}
		}

		if (new File(EditTags.lyricPath).exists()) {
			// Lyrics are named title_lrc.txt and follow the edited title the same way.
			this.tags.oldLyricFile = new File(EditTags.lyricPath + "/" + this.tags.titles[this.tags.position] + "_lrc.txt");
			if (this.tags.oldLyricFile.exists()) {
				this.tags.newLyricFile = new File(EditTags.lyricPath + "/" + this.title + "_lrc.txt");
				FileCache.renameFile(this.tags.oldLyricFile, this.tags.newLyricFile);
			}
		}
	}
}
