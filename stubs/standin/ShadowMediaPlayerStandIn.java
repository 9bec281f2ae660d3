/*
 * Stand-in for the device's media player where Robolectric's differs from it: a device's player
 * that has no data source yet refuses prepare() with IllegalStateException and answers
 * getDuration() with 0, where Robolectric's has no media to read. Everything else is Robolectric's
 * ShadowMediaPlayer.
 */
package standin;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

@Implements(MediaPlayer.class)
public class ShadowMediaPlayerStandIn extends ShadowMediaPlayer {

    @Implementation
    @Override
    protected void prepare() {
        if (getDataSource() == null) {
            throw new IllegalStateException("prepare called with no data source");
        }
        super.prepare();
    }

    @Implementation
    @Override
    protected int getDuration() {
        if (getDataSource() == null) {
            return 0;
        }
        return super.getDuration();
    }
}
