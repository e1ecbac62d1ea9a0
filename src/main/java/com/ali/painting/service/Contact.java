/*
 * Parcelable view of a roster contact, built by splitting a full jid or an "xmpp:" Uri into bare
 * jid, name and resource. The other fields are set afterwards. writeToParcel and CREATOR use the
 * same field order, so both must change together. Two contacts are equal when their bare jids
 * match, whatever their resource, name or status.
 */
package com.ali.painting.service;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A roster contact as the screens see it: the bare jid, the resource chosen to talk to, the name,
 * the presence status, the avatar id and the groups. Its Uri is "xmpp:" followed by the bare jid.
 */
public class Contact implements Parcelable {

    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        @Override
        public Contact createFromParcel(Parcel source) {
            // Reads in exactly the order writeToParcel writes. The jid goes through the
            // constructor again, which also resets the name before the stored one is read.
            Contact contact = new Contact(source.readString());
            contact.mSelectedRes = source.readString();
            contact.mName = source.readString();
            contact.mStatus = source.readInt();
            contact.mMsgState = source.readString();
            contact.mAvatarId = source.readString();
            // Fills the list the new contact already owns, since mGroups is final.
            source.readStringList(contact.mGroups);
            return contact;
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    private final String mJID;
    /**
     * An empty string means no resource is chosen.
     */
    private String mSelectedRes = "";
    private String mName;
    private int mStatus;
    private String mMsgState;
    private String mAvatarId = "";
    private final List<String> mGroups = new ArrayList<String>();

    public Contact(String jid) {
        // For "u@h/r" the bare jid is "u@h", the name is "u", and r becomes the selected resource.
        // Without a resource, the default "" stays.
        mJID = StringUtils.parseBareAddress(jid);
        mName = StringUtils.parseName(jid);
        String res = StringUtils.parseResource(jid);
        if (res.length() > 0) {
            mSelectedRes = res;
        }
    }

    public Contact(Uri uri) {
        // The scheme-specific part of "xmpp:u@h" is "u@h".
        this(uri.getSchemeSpecificPart());
    }

    public static Uri makeXmppUri(String jid) {
        return Uri.parse("xmpp:" + StringUtils.parseBareAddress(jid));
    }

    public Uri toUri() {
        return makeXmppUri(mJID);
    }

    public String getJID() {
        return mJID;
    }

    public String getJIDWithRes() {
        // Appends "/resource" only when one is chosen: "u@h" with resource r gives "u@h/r".
        return "".equals(mSelectedRes) ? mJID : mJID + "/" + mSelectedRes;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getSelectedRes() {
        return mSelectedRes;
    }

    public void setSelectedRes(String res) {
        // Null is stored as "", which getJIDWithRes treats as no resource.
        mSelectedRes = res == null ? "" : res;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public String getMsgState() {
        return mMsgState;
    }

    public void setMsgState(String msgState) {
        mMsgState = msgState;
    }

    public String getAvatarId() {
        return mAvatarId;
    }

    public void setAvatarId(String avatarId) {
        // Null is stored as "", so getAvatarId never returns null.
        mAvatarId = avatarId == null ? "" : avatarId;
    }

    public List<String> getGroups() {
        // Returns the live list, so callers add and remove groups on it directly.
        return mGroups;
    }

    @Override
    public boolean equals(Object other) {
        // Compares only bare jids, so two contacts with different resources or names are equal;
        // hashCode uses the same field to stay consistent.
        return other instanceof Contact && mJID.equals(((Contact) other).mJID);
    }

    @Override
    public int hashCode() {
        return mJID.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mJID);
        dest.writeString(mSelectedRes);
        dest.writeString(mName);
        dest.writeInt(mStatus);
        dest.writeString(mMsgState);
        dest.writeString(mAvatarId);
        dest.writeStringList(mGroups);
    }
}
