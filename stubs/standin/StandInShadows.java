/*
 * Registers the stand-in's own Robolectric shadows (ShadowContextImplStandIn,
 * ShadowMediaPlayerStandIn) ahead of
 * Robolectric's, through Robolectric's ShadowProvider service (listed in
 * stubs/META-INF/services/org.robolectric.internal.ShadowProvider).
 */
package standin;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import javax.annotation.Priority;

@Priority(1)
public class StandInShadows implements ShadowProvider {

    /**
     * Resets nothing, so this provider does not clear the static wallpaper field of
     * ShadowContextImplStandIn.
     */
    @Override
    public void reset(ClassTracker classTracker) {
    }

    @Override
    public String[] getProvidedPackageNames() {
        return new String[0];
    }

    @Override
    public Collection<Map.Entry<String, String>> getShadows() {
        return Arrays.<Map.Entry<String, String>>asList(
                new AbstractMap.SimpleImmutableEntry<String, String>("android.app.ContextImpl", ShadowContextImplStandIn.class.getName()),
                new AbstractMap.SimpleImmutableEntry<String, String>("android.media.MediaPlayer", ShadowMediaPlayerStandIn.class.getName()));
    }
}
