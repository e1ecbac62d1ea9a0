/*
 * Carries one presence across a process boundary as three immutable values: a string, an int and a
 * string. writeToParcel writes them, and CREATOR reads them back in the same order and passes them
 * straight to the constructor. RosterAdapter builds one for each Smack presence change.
 */
package com.ali.painting.service;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A presence as it crosses the binder: the full jid it comes from, its status and status text.
 */
public class PresenceAdapter implements Parcelable {

    public static final Parcelable.Creator<PresenceAdapter> CREATOR = new Parcelable.Creator<PresenceAdapter>() {
        @Override
        public PresenceAdapter createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so these three reads line up with the from,
            // status and text writes below; reordering either side swaps the two strings.
            return new PresenceAdapter(source.readString(), source.readInt(), source.readString());
        }

        @Override
        public PresenceAdapter[] newArray(int size) {
            return new PresenceAdapter[size];
        }
    };

    private final String mFrom;
    /**
     * This holds the code from Status.getStatusFromPresence, not a Smack presence type.
     */
    private final int mStatus;
    private final String mStatusText;

    public PresenceAdapter(String from, int status, String statusText) {
        mFrom = from;
        mStatus = status;
        mStatusText = statusText;
    }

    public String getFrom() {
        return mFrom;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getStatusText() {
        return mStatusText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFrom);
        dest.writeInt(mStatus);
        dest.writeString(mStatusText);
    }
}
