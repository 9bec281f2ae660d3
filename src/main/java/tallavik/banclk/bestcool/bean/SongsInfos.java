package tallavik.banclk.bestcool.bean;

import android.os.Parcel;

/**
 * Built from a Parcel by SongsInfosCreator.
 */
public class SongsInfos {

    SongsInfos(Parcel in) {
    }
}
