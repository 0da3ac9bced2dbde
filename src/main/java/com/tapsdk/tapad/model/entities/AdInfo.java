/*
 * Plain public-field data for one ad: track id, ad space, install sample ratio, display texts, app
 * package and download URL, and install-start monitor URLs with their headers. A Parcel carries
 * the whole object graph as one Java-serialized value, so every nested class must stay
 * Serializable.
 */
package com.tapsdk.tapad.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** One ad, as the SDK shows and tracks it; parcelled as one serialized object. */
public class AdInfo implements Parcelable, Serializable {
    public String trackId;
    public long spaceId;
    /** Percentage of the install error events that are reported. */
    public int sampleRatioInstall;
    public MaterialInfo materialInfo;
    public AppInfo appInfo;
    public ArrayList<String> installStartMonitorUrls;
    public HashMap<String, String> installStartMonitorHeaders;

    /**
     * Returns the field itself, not a copy, and null when no headers were set.
     */
    public Map<String, String> getInstallStartMonitorHeaderListWrapper() {
        return installStartMonitorHeaders;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdInfo> CREATOR = new Creator<AdInfo>() {
        @Override
        public AdInfo createFromParcel(Parcel in) {
            // The cast holds because writeToParcel always writes an AdInfo.
            return (AdInfo) in.readSerializable();
        }

        @Override
        public AdInfo[] newArray(int size) {
            return new AdInfo[size];
        }
    };

    public static class MaterialInfo implements Serializable {
        public String title;
        public String description;
    }

    public static class AppInfo implements Serializable {
        public String packageName;
        public String downloadUrl;
    }
}
