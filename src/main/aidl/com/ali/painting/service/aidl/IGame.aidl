package com.ali.painting.service.aidl;

import com.ali.painting.model.Note;

/**
 * The busiflow requests of the game adapter; replies come back to the registered GameListeners.
 */
interface IGame {
    void reqPartner(int gender);
    void reqWordList();
    void reqAddScore(String toJid);
    void reqQueList(int maxQid);
    void reqCheckUser(String uuid, String device, String versionName, String language, String passwd);
    void reqFeedbackList(String question);
    void reqUpdateUserMessage(String values, int type);
    void reqAddFriend(String myNum, String vsNum);
    void reqNoteNumber();
    void reqWriteNote(int noteType, int anonymous, int pointValues, String noteTitle, String url, String noteObject);
    void reqWriteNoteWithPart(String uuid, int num, int comnum, int notetype, String headline, String url, int anno, int points, String noteobj);
    void reqReadNote();
    void reqUpdateNote(int noteId, int actionType, String noteObject, String jid, String nickname);
    void reqOnline();
    void reqGetInvitationCode();
    void reqRegisterByInvitationCode(int invitationCode, String remark);
    void reqAddFriendByInvitationCode(int invitationCode, String remark);
    void reqGetInfo(String jid);
    void reqOrderProps(String sp);
    void reqPrivilege(int subType, String sp);
    void reqNoteContent(int noteId);
    void reqNoteReply(int noteId, int number, long time);
    void reqNoteRankList(int subType, int value);
    void reqNoteInfo(int noteId);
    void reqNewVersion(int versionCode);
    void reqHistoryNoteList(int subtype, int actiontype, int noteid);
    void reqSearchUser(String jjid, String keys);
    void reqForAddFriend(String jid, String nickname, String remark);
    void reqConfirmAdd(String vsjid, String nickname, int resultcode);
    void reqReport(int actiontype, String vsjid, int noteid, String remark);
    void reqPersonalNotes(String jid, int noteid);
    void reqRestoreAccount(int actiontype, String uuid, String device, String langu, String passwd, String version);
    void reqLabelList(int mReqid, int mReqid2, long mComtime);
    void reqLabelContent(int mReqid, int maxqid);
    void reqReplyLabel(int reqid, int reqid2, String ctext, String jid, String nickname, String headline, in List<Note> list);
    void reqCollectNote(int noteid);
    void reqCollectList(int id);
    void reqDelCollect(in List<String> list);
    void reqSectionList(String id);
    void reqSectionInfo(String reqid);
    void reqNewLabel(String headline, String ctext, int forumId, int classId, in List<Note> list);
    void reqManagerOperate(int subtype, int reqid, int operate, String actiontype);
    void reqTurnPage(int subtype, int reqid, int num);
    void reqDelSend(in List<String> list);
    void reqRewardHistroy(int forumid, long mComtime);
    void reqRewardCounts(int credit, int forumid, String jid, String remark);
    void reqPushImage(String url, String jid);
    void reqChangeAccount(int subtype, String id);
    void reqAddFocus(String jid, String nickname, String remark);
    void reqCancelFocus(String jid);
    void reqSendCrash(String error);
    void reqDeleteNoteReply(int replyId);
    void reqDynamicData(int id, int actiontype);
    void reqAddFlowers(int noteid, String jid, String nickname, String noteTitle, int num, String ctext);
    void reqPhoneShellInfo(int noteid, String jid);
    void reqPhoneBrand(int version);
    void reqPhoneType(int typeNum);
    void reqOrderPhoneShell(int noteid, String jid, String ctext, String remark, int price, String shellUrl, String picUrl);
    void reqQueryPhoneShell();
    void reqPhoneTypeShell(int num, String typeName);
    void reqPhoneShellClientService();
    void reqMoveLabel(int forumId, int postId, String headline);
    void reqMarketNeed(int subtype, int mktid);
    void reqCreateNeed(String headline, String ctext, int amount, String unit, int expiretime, in List<Note> list);
    void reqDelNeed(int mktId, int actiontype);
    void reqSearchNote(int num, int noteid, int mReqid, String mKeyword);
    void reqGetSearchMark();
    void reqSetSearchMark(int noteid, int reqid, String keyword);
}
