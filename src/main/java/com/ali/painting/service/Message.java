/*
 * Carries one chat message across a process boundary. writeToParcel writes the recipient, the
 * type, the sender, the body and the timestamp in that order, and CREATOR reads them back in the
 * same order. The recipient and type are final and set by the constructor; the sender and body are
 * set afterwards.
 */
package com.ali.painting.service;

import java.util.Date;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chat message as it crosses the binder. Type 200 is a chat message, 400 an error.
 */
public class Message implements Parcelable {

    public static final int MSG_TYPE_CHAT = 200;
    public static final int MSG_TYPE_ERROR = 400;

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel source) {
            // The first two reads must match the first two writes (recipient, then type) because
            // the constructor needs them; if the two orders drift apart, every later field is read
            // wrongly.
            Message message = new Message(source.readString(), source.readInt());
            message.mFrom = source.readString();
            message.mBody = source.readString();
            // The timestamp travels as epoch milliseconds, so a rebuilt message keeps the sender's
            // time rather than the time it was unparcelled.
            message.mTimestamp = new Date(source.readLong());
            return message;
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    private final String mTo;
    private final int mType;
    private String mFrom;
    private String mBody;
    /**
     * This is set to the construction time; with no setter, only CREATOR replaces it.
     */
    private Date mTimestamp = new Date();

    public Message(String to, int type) {
        mTo = to;
        mType = type;
    }

    public String getTo() {
        return mTo;
    }

    public int getType() {
        return mType;
    }

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public Date getTimestamp() {
        return mTimestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTo);
        dest.writeInt(mType);
        dest.writeString(mFrom);
        dest.writeString(mBody);
        // This write can never see null, because the field is initialised and CREATOR always
        // assigns a new Date.
        dest.writeLong(mTimestamp.getTime());
    }
}
