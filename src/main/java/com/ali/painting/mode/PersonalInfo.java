/*
 * Holds one user's profile values through plain accessors, and the string constants name the
 * columns that carry them. Exp, grade and honorList have no column name among the constants.
 * Nothing is checked or converted on set: strings read null and ints read 0 until set.
 */
package com.ali.painting.mode;

import java.util.ArrayList;

public class PersonalInfo {

    /** Column names of the personalinfo table. */
    public static final String JID = "jid";
    public static final String NICKNAME = "nickname";
    public static final String SIGN = "sign";
    public static final String POINTS = "points";
    public static final String GENDER = "gender";
    public static final String AGE = "age";
    public static final String ZONE = "zone";
    /**
     * This is only the column name string; the url field is a plain String.
     */
    public static final String URL = "url";
    public static final String FANSNUM = "fansnum";
    /**
     * The matching fields are ints, not booleans, and any int is kept as given, since nothing
     * limits them to 0 or 1.
     */
    public static final String ISATTENTION = "isattention";
    public static final String ISFRIEND = "isfriend";
    public static final String HONOUR = "honour";
    public static final String ONOFF = "onoff";

    private String jId;
    private String nickName;
    private String sign;
    /**
     * Each int here reads 0 when unset, so a stored 0 age or gender can't be told apart from a
     * missing one.
     */
    private int age;
    private int gender;
    private String zone;
    private String url;
    private int onOff;
    private int points;
    private int fansNum;
    private int isAttention;
    private int isFriend;
    private String honour;
    private int exp;
    private int grade;
    /**
     * The list is kept by reference: setHonorList stores the caller's list and getHonorList hands
     * back that same object, so a change made through either shows in both. It stays null until
     * set.
     */
    private ArrayList<String> honorList;

    public String getjId() {
        return jId;
    }

    public void setjId(String jId) {
        this.jId = jId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getOnOff() {
        return onOff;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(int isAttention) {
        this.isAttention = isAttention;
    }

    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }

    public String getHonour() {
        return honour;
    }

    public void setHonour(String honour) {
        this.honour = honour;
    }

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public ArrayList<String> getHonorList() {
        return honorList;
    }

    public void setHonorList(ArrayList<String> honorList) {
        this.honorList = honorList;
    }

    @Override
    public String toString() {
        // Only jId, nickName, sign, age, gender, zone, points and fansNum appear in the result.
        // url, onOff, isAttention, isFriend, honour, exp, grade and honorList are left out, so
        // logged text won't show them.
        return "PersonalInfo [jId=" + jId + ", nickName=" + nickName + ", sign=" + sign + ", age=" + age
                + ", gender=" + gender + ", zone=" + zone + ", points=" + points + ", fansNum=" + fansNum + "]";
    }

}
