/*
 * Parcelable creator that rebuilds a SongsInfos from a Parcel through its Parcel constructor and
 * allocates SongsInfos arrays of the requested size.
 */
package tallavik.banclk.bestcool.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class SongsInfosCreator implements Parcelable.Creator {
    SongsInfosCreator() {
    }

    @Override
    public SongsInfos createFromParcel(Parcel in) {
        return new SongsInfos(in);
    }

    @Override
    public SongsInfos[] newArray(int size) {
        return new SongsInfos[size];
    }
}
