/*
 * Models one work with its author, paths, counters and display state, and moves it between Android
 * components in two ways. As a Parcelable, writeToParcel writes a fixed subset of fields in one
 * sequence, and CREATOR.createFromParcel builds a fresh Note and reads them back in exactly that
 * sequence. Fields outside that subset come back with the defaults set in their declarations. As
 * Serializable, Java serialization copies every non-transient field, including relist of
 * NoteSimple. The remaining methods are plain getters and setters.
 */
package com.ali.painting.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

//贴贴
public class Note implements Parcelable, Serializable {
    private int noteId;//作品的id
    private int noteStyle;//作品的类型
    private int noteType;//作品的分类
    /**
     * Most string fields start as "" so getters return an empty string on a fresh Note. The parcel
     * path can overwrite them with null, because Parcel.readString returns null for a written
     * null.
     */
    private String noteTitle = "";//作品的标题
    private String noteAuthor = "";//作品作者的昵称
    private String noteAuthorPhoto = "";//作品作者的头像URL
    private String notePath = "";//作品的完整路径
    private String noteAuthorId = "";//作品作者的id
    /**
     * noteCreateTime and noteSize are longs and travel through writeLong and readLong.
     */
    private long noteCreateTime;//作品的创建时间
    private int collectId;//作品的类型 自己或别人
    private String nailPath = "";//作品缩略图的url
    private String midurl = "";//作品中图
    /**
     * appreid, fantannum and rankrule start at 0 explicitly, but only appreid and rankrule are
     * parceled.
     */
    private int appreid = 0;//作品的鉴赏者id
    private int fantannum = 0;
    private String classid = "";
    private int votes;
    /**
     * anon starts at 1, not 0, so a Note built without setAnon reports 1.
     */
    private int anon = 1;
    /**
     * Float defaulting to 0. It is parceled with writeFloat and readFloat, so those two calls must
     * stay paired at the same position.
     */
    private float aspectratio = 0;//缩略图的宽高比
    /**
     * Defaults to a fixed non-empty placeholder text, so getNotebrief on a new Note never returns
     * empty; the parcel path replaces it with whatever was written.
     */
    private String notebrief = "作品简述作品简述作品简述作品简述作品简述作品简述作品简述作品简述";//号外简述
    /**
     * itemType and isfantan are not parceled, so after createFromParcel they are 0 and 1 whatever
     * the sender held. For example, a Note sent with itemType 1 arrives with itemType 0.
     */
    private int itemType = 0;            //贴贴 itemType:0或1
    private int isfantan = 1;//是否反弹 (1正常 0已反弹)
    private int stamp;//是否印戳
    private int store;//是否被收藏
    private int comnum;//回复数
    /**
     * relist and relist2 are not written to the parcel and arrive null, but they do survive Java
     * serialization.
     */
    private ArrayList<NoteSimple> relist; //相关作品 前3
    private ArrayList<Integer> relist2; //相关作品数量 前3
    /**
     * noteNumber, currentnum, num, fJid, fNoteid, midurl, fantannum and checked are likewise left
     * out of the parcel and come back at their declared defaults (0, null, "" or false).
     */
    private int noteNumber;//固定或随机 序号
    private int direction = 0;
    private int currentnum;
    private int rankrule = 0;
    /**
     * maxUrl has no initializer, so unlike most strings here it is null until set.
     */
    private String maxUrl;
    private String furl = "";
    private String fnickname = "";
    private String ffaceurl = "";
    private String foriginalurl = "";
    private int ofnoteid;
    private String fJid;
    private int fNoteid;
    /**
     * width and height are the last two values in the parcel sequence.
     */
    private int width;
    private int height;
    private boolean checked;
    /**
     * device starts as "" and is parceled right after ofnoteid.
     */
    private String device = "";
    private int num;
    private long noteSize;//作品的大小

    /**
     * Rebuilds Notes from parcels. Android finds it through the public static CREATOR field, which
     * must keep this exact name.
     */
    public static final Creator<Note> CREATOR = new Creator<Note>() {

        @Override
        public Note[] newArray(int size) {
            // Returns an array of the requested size holding only nulls.
            return new Note[size];
        }

        @Override
        public Note createFromParcel(Parcel dest) {
            // Starts from the no-argument constructor, so every field the reads below skip keeps
            // its declared default.
            Note mNote = new Note();
            // Each read must match the type and position of the corresponding write in
            // writeToParcel: 32 values, made up of ints, longs, a float and strings, in the same
            // order. Inserting or reordering one read shifts every later read onto the wrong
            // value.
            mNote.setNoteId(dest.readInt());
            mNote.setNoteStyle(dest.readInt());
            mNote.setNoteType(dest.readInt());
            mNote.setNoteAuthor(dest.readString());
            mNote.setNoteAuthorId(dest.readString());
            mNote.setNotePath(dest.readString());
            mNote.setNoteTitle(dest.readString());
            mNote.setNoteCreateTime(dest.readLong());
            mNote.setCollectId(dest.readInt());
            mNote.setNailPath(dest.readString());
            mNote.setNoteAuthorPhoto(dest.readString());
            mNote.setAppreid(dest.readInt());
            mNote.setClassid(dest.readString());
            mNote.setVotes(dest.readInt());
            mNote.setAnon(dest.readInt());
            mNote.setAspectratio(dest.readFloat());
            // noteSize is read as a long right after the float aspectratio, matching writeLong
            // after writeFloat.
            mNote.setNoteSize(dest.readLong());
            mNote.setStamp(dest.readInt());
            mNote.setStore(dest.readInt());
            mNote.setComnum(dest.readInt());
            mNote.setNotebrief(dest.readString());
            mNote.setDirection(dest.readInt());
            mNote.setFurl(dest.readString());
            mNote.setFnickname(dest.readString());
            mNote.setFfaceurl(dest.readString());
            mNote.setForiginalurl(dest.readString());
            mNote.setRankrule(dest.readInt());
            mNote.setMaxUrl(dest.readString());
            mNote.setOfnoteid(dest.readInt());
            mNote.setDevice(dest.readString());
            mNote.setWidth(dest.readInt());
            mNote.setHeight(dest.readInt());
            return mNote;
        }
    };

    public int getCurrentnum() {
        return currentnum;
    }

    public void setCurrentnum(int currentnum) {
        this.currentnum = currentnum;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getIsfantan() {
        return isfantan;
    }

    public void setIsfantan(int isfantan) {
        this.isfantan = isfantan;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getfNoteid() {
        return fNoteid;
    }

    public void setfNoteid(int fNoteid) {
        this.fNoteid = fNoteid;
    }

    public String getfJid() {
        return fJid;
    }

    public void setfJid(String fJid) {
        this.fJid = fJid;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getMaxUrl() {
        return maxUrl;
    }

    public void setMaxUrl(String maxUrl) {
        this.maxUrl = maxUrl;
    }

    public int getOfnoteid() {
        return ofnoteid;
    }

    public void setOfnoteid(int ofnoteid) {
        this.ofnoteid = ofnoteid;
    }

    public String getNotebrief() {
        return notebrief;
    }

    public void setNotebrief(String notebrief) {
        this.notebrief = notebrief;
    }

    public ArrayList<Integer> getRelist2() {
        return relist2;
    }

    public void setRelist2(ArrayList<Integer> relist2) {
        this.relist2 = relist2;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public String getFurl() {
        return furl;
    }

    public void setFurl(String furl) {
        this.furl = furl;
    }

    public String getFnickname() {
        return fnickname;
    }

    public void setFnickname(String fnickname) {
        this.fnickname = fnickname;
    }

    public String getFfaceurl() {
        return ffaceurl;
    }

    public void setFfaceurl(String ffaceurl) {
        this.ffaceurl = ffaceurl;
    }

    public String getForiginalurl() {
        return foriginalurl;
    }

    public void setForiginalurl(String foriginalurl) {
        this.foriginalurl = foriginalurl;
    }

    public int getRankrule() {
        return rankrule;
    }

    public void setRankrule(int rankrule) {
        this.rankrule = rankrule;
    }

    public ArrayList<NoteSimple> getRelist() {
        return relist;
    }

    public void setRelist(ArrayList<NoteSimple> relist) {
        this.relist = relist;
    }

    public float getAspectratio() {
        return aspectratio;
    }

    public long getNoteSize() {
        return noteSize;
    }

    public void setNoteSize(long notesize) {
        this.noteSize = notesize;
    }

    public int getStamp() {
        return stamp;
    }

    public void setStamp(int stamp) {
        this.stamp = stamp;
    }

    public int getStore() {
        return store;
    }

    public void setStore(int store) {
        this.store = store;
    }

    public int getComnum() {
        return comnum;
    }

    public void setComnum(int comnum) {
        this.comnum = comnum;
    }

    public void setAspectratio(float aspectratio) {
        this.aspectratio = aspectratio;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public int getAnon() {
        return anon;
    }

    public void setAnon(int anon) {
        this.anon = anon;
    }

    public int getAppreid() {
        return appreid;
    }

    public void setAppreid(int appreid) {
        this.appreid = appreid;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    /**
     * checked is never parceled, so a Note read from a parcel always reports false.
     */
    public boolean isChecked() {
        return checked;
    }

    public String getNoteAuthorPhoto() {
        return noteAuthorPhoto;
    }

    public void setNoteAuthorPhoto(String noteAuthorPhoto) {
        this.noteAuthorPhoto = noteAuthorPhoto;
    }

    public String getNailPath() {
        return nailPath;
    }

    public void setNailPath(String nailPath) {
        this.nailPath = nailPath;
    }

    public String getMidurl() {
        return midurl;
    }

    public void setMidurl(String midurl) {
        this.midurl = midurl;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getCollectId() {
        return collectId;
    }

    public void setCollectId(int collectId) {
        this.collectId = collectId;
    }

    public long getNoteCreateTime() {
        return noteCreateTime;
    }

    public void setNoteCreateTime(long noteCreateTime) {
        this.noteCreateTime = noteCreateTime;
    }

    public String getNoteAuthorId() {
        return noteAuthorId;
    }

    public void setNoteAuthorId(String noteAuthorId) {
        this.noteAuthorId = noteAuthorId;
    }

    public String getNotePath() {
        return notePath;
    }

    public void setNotePath(String notePath) {
        this.notePath = notePath;
    }

    public int getNoteId() {
        return noteId;
    }

    public void setNoteId(int noteId) {
        this.noteId = noteId;
    }

    public int getNoteType() {
        return noteType;
    }

    public void setNoteType(int noteType) {
        this.noteType = noteType;
    }

    public int getNoteStyle() {
        return noteStyle;
    }

    public void setNoteStyle(int noteStyle) {
        this.noteStyle = noteStyle;
    }

    public String getNoteTitle() {
        return noteTitle;
    }

    public void setNoteTitle(String noteTitle) {
        this.noteTitle = noteTitle;
    }

    public String getNoteAuthor() {
        return noteAuthor;
    }

    public void setNoteAuthor(String noteAuthor) {
        this.noteAuthor = noteAuthor;
    }

    public int getNoteNumber() {
        return noteNumber;
    }

    public void setNoteNumber(int noteNumber) {
        this.noteNumber = noteNumber;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public int getFantannum() {
        return fantannum;
    }

    public void setFantannum(int fantannum) {
        this.fantannum = fantannum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(noteId);
        dest.writeInt(noteStyle);
        dest.writeInt(noteType);
        dest.writeString(noteAuthor);
        dest.writeString(noteAuthorId);
        dest.writeString(notePath);
        dest.writeString(noteTitle);
        dest.writeLong(noteCreateTime);
        dest.writeInt(collectId);
        dest.writeString(nailPath);
        dest.writeString(noteAuthorPhoto);
        dest.writeInt(appreid);
        dest.writeString(classid);
        dest.writeInt(votes);
        dest.writeInt(anon);
        dest.writeFloat(aspectratio);
        dest.writeLong(noteSize);
        dest.writeInt(stamp);
        dest.writeInt(store);
        dest.writeInt(comnum);
        dest.writeString(notebrief);
        dest.writeInt(direction);
        dest.writeString(furl);
        dest.writeString(fnickname);
        dest.writeString(ffaceurl);
        dest.writeString(foriginalurl);
        dest.writeInt(rankrule);
        dest.writeString(maxUrl);
        dest.writeInt(ofnoteid);
        dest.writeString(device);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    /**
     * Fixed value, so serialized Notes stay readable across builds; changing it makes previously
     * serialized Notes fail to deserialize.
     */
    private static final long serialVersionUID = -5590104439458661779L;
}
