/*
 * Stand-in for the device's check of service intents: Robolectric refuses every implicit service
 * intent, while Android accepts them (with a warning) for apps targeting SDK 20 or lower, as this
 * app does (its MUSIC_SERVICE and HOT_NOTIFICATION_SERVICE intents name only an action).
 * Also the device's wallpaper, which Robolectric cannot set on this SDK: the last bitmap set is kept
 * in `wallpaper`. Everything else is Robolectric's ShadowContextImpl.
 */
package standin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowContextImplStandIn extends ShadowContextImpl {

    @Override
    protected void validateServiceIntent(Intent service) {
        if (service.getComponent() == null && service.getPackage() == null
                && RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        super.validateServiceIntent(service);
    }

    public static Bitmap wallpaper;

    @Implementation
    protected void setWallpaper(Bitmap bitmap) {
        wallpaper = bitmap;
    }
}
