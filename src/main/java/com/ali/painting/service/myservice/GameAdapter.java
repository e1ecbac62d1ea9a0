/*
 * Turns calls on the AIDL game interface into outgoing XMPP IQ packets for the server, one packet
 * per call. Each method that sends follows the same path. It builds a BusiFlowIQ of type SET and
 * addresses it to the connection's service name. It fills the JSON body from the matching
 * JsonContentMgr builder, passing the method's arguments in declaration order, logs the packet in
 * debug builds, and hands it to the connection. The connection given to the constructor is the
 * shared state every send reads. No method waits for or returns the server's answer, so replies
 * must be picked up by whatever listens on that same connection.
 */
package com.ali.painting.service.myservice;

import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.ali.painting.model.Note;
import com.ali.painting.service.aidl.IGame;
import com.ali.painting.service.aidl.IHuaLiaoRosterListener;
import com.ali.painting.smack.avatar.AvatarManager;
import com.ali.painting.utils.PGUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.IQ;

/**
 * Binder stub implementation: when another process calls through IGame, these methods run on
 * Binder threads, so several calls can run at the same time and all of them go through the single
 * connection held below.
 */
public class GameAdapter extends IGame.Stub {
    private static final String TAG = "GameAdapter";
    private final RemoteCallbackList<IHuaLiaoRosterListener> mRemoteRosListeners = new RemoteCallbackList<IHuaLiaoRosterListener>();
    /**
     * The XMPP connection every request goes through; it is assigned once in the constructor and
     * then read twice per request, once for the target address and once for the send.
     */
    private XMPPConnection mAdaptee;
    private AvatarManager mAvatarManager;
    private Map<String, String> mAvatarIdmap = new HashMap<String, String>();
    
    /**
     * Stores the connection without checking it; a null connection makes each request fail with
     * NullPointerException at getServiceName, which sits outside the try and so is not turned into
     * RemoteException.
     */
    public GameAdapter(XMPPConnection conn) {
        mAdaptee = conn;
    }
    
    /**
     * Asks the server for a game partner; gender goes unchanged into JsonContentMgr.creatGame, and
     * the method returns as soon as the packet is handed off, before any answer exists.
     */
    @Override
    public void reqPartner(int gender) throws RemoteException {
        
        // A new IQ is built on every call, so concurrent calls from different Binder threads never
        // share or overwrite one packet object.
        BusiFlowIQ iq = new BusiFlowIQ();
        // SET is the IQ type used by every request in this class, including those that only read
        // data such as word or note lists, so the server must not rely on GET for reads.
        iq.setType(IQ.Type.SET);
        // Addresses the IQ to the server's own domain rather than to a user JID; for a connection
        // to example.org the packet carries to="example.org".
        iq.setTo(mAdaptee.getServiceName());
        // The request's meaning lives entirely in this JSON body; the IQ envelope around it is
        // identical across all methods, so the server tells requests apart only by this content.
        iq.setJsonContent(JsonContentMgr.creatGame(gender));
        // toXML() is evaluated only when PGUtil.DEBUG is true, so release builds skip serializing
        // the whole packet just for a log line.
        if (PGUtil.DEBUG) Log.d(TAG,"reqPartner iq to xml:"+iq.toXML());
        // Only the send is guarded; an exception thrown while building the JSON or reading the
        // service name leaves the method unchanged instead of as RemoteException.
        try {
            // sendPacket hands the packet to the connection and returns without waiting for any
            // reply from the server.
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            // Any failure, checked or runtime, reaches the AIDL caller as a RemoteException with
            // no message and no cause attached, so callers handle a single failure type.
            throw new RemoteException();
        }
    }

    /**
     * Requests the word list; JsonContentMgr.reqWordsList takes no arguments, so nothing from the
     * caller shapes the JSON.
     */
    @Override
    public void reqWordList() throws RemoteException {
    	
    	BusiFlowIQ iq = new BusiFlowIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqWordsList());
        if (PGUtil.DEBUG) Log.d(TAG,"reqWordList iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
    }
    
	@Override
	public void reqAddScore(String toJid) {
	}

	/**
	 * Requests the hot question list with maxQid as the only value, which goes to reqHotQueList
	 * whose name differs from this method's; unlike most requests this one writes no debug log.
	 */
	@Override
	public void reqQueList(int maxQid) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqHotQueList(maxQid));
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}
	
	public List<Words> getWordsList(){
		return new ArrayList<Words>();
	}

	/**
	 * The five values go to creatUserReq in the order uuid, device, versionName, language, passwd;
	 * all are Strings, so a caller or builder that swaps two still compiles and would send them in
	 * the wrong fields.
	 */
	@Override
	public void reqCheckUser(String uuid, String device, String versionName,
			String language, String passwd) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.creatUserReq(uuid,device,versionName,language,passwd));
        // the iq carries the password, so its content is not logged
        if (PGUtil.DEBUG) Log.d(TAG,"reqCheckUser iq prepared");
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * Sends the question text through JsonContentMgr.reqFeedback; search for that builder, not
	 * this method's name, to find the JSON layout.
	 */
	@Override
	public void reqFeedbackList(String question) throws RemoteException {
		
			BusiFlowIQ iq = new BusiFlowIQ();
	        iq.setType(IQ.Type.SET);
	        iq.setTo(mAdaptee.getServiceName());
	        iq.setJsonContent(JsonContentMgr.reqFeedback(question));
	        if (PGUtil.DEBUG) Log.d(TAG,"reqFeedbackList iq to xml:"+iq.toXML());
	        try {
	            mAdaptee.sendPacket(iq);
	        }
	        catch (Exception e) {
	            throw new RemoteException();
	        }
	}

	/**
	 * Sends values together with an int type to reqUpdate; like reqQueList it logs nothing, even
	 * when PGUtil.DEBUG is on.
	 */
	@Override
	public void reqUpdateUserMessage(String values, int type) throws RemoteException {
			BusiFlowIQ iq = new BusiFlowIQ();
	        iq.setType(IQ.Type.SET);
	        iq.setTo(mAdaptee.getServiceName());
	        iq.setJsonContent(JsonContentMgr.reqUpdate(values,type));
	        try {
	            mAdaptee.sendPacket(iq);
	        }
	        catch (Exception e) {
	            throw new RemoteException();
	        }
	}

	/**
	 * Passes myNum then vsNum to reqAddFriend; both are Strings, so swapping them compiles but
	 * puts each number in the other's field.
	 */
	@Override
	public void reqAddFriend(String myNum, String vsNum) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqAddFriend(myNum,vsNum));
        if (PGUtil.DEBUG) Log.d(TAG,"reqAddFriend iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * Takes no caller data; the whole body comes from JsonContentMgr.reqNoteNumber, and the result
	 * arrives later as a separate incoming packet.
	 */
	@Override
	public void reqNoteNumber() throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqNoteNumber());
        if (PGUtil.DEBUG) Log.d(TAG,"reqNoteNumber iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * The three ints noteType, anonymous and pointValues come first and the three Strings follow,
	 * all in declaration order; no range check happens here, so zero or negative points are sent
	 * as given.
	 */
	@Override
	public void reqWriteNote(int noteType, int anonymous, int pointValues,
			String noteTitle, String url, String noteObject) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqWriteNote(noteType,anonymous,pointValues,noteTitle,url,noteObject));
        if (PGUtil.DEBUG) Log.d(TAG,"reqWriteNote iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * Nine arguments pass straight through in declaration order; the neighbouring ints num, comnum
	 * and notetype, and anno and points, can be swapped by a caller without any compile error.
	 */
	@Override
	public void reqWriteNoteWithPart(String uuid, int num, int comnum,
			int notetype, String headline, String url, int anno, int points,
			String noteobj) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqWriteNoteWithPart(uuid,num,comnum,notetype,headline,url,anno,points,noteobj));
        if (PGUtil.DEBUG) Log.d(TAG,"reqWriteNoteWithPart iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * A request with no caller data; calling it twice sends two independent packets, since nothing
	 * here remembers earlier requests.
	 */
	@Override
	public void reqReadNote() throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqReadNote());
        if (PGUtil.DEBUG) Log.d(TAG,"reqReadNote iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * noteId and actionType are forwarded as ints ahead of noteObject, jid and nickname; no value
	 * is checked, so an unknown actionType is left for the server to reject.
	 */
	@Override
	public void reqUpdateNote(int noteId, int actionType, String noteObject, String jid, String nickname)
			throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqUpdateNote(noteId,actionType,noteObject,jid,nickname));
        if (PGUtil.DEBUG) Log.d(TAG,"reqUpdateNote iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * No arguments; the builder alone decides the body, and the method returns once the packet is
	 * handed to the connection.
	 */
	@Override
	public void reqOnline() throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqOnline());
        if (PGUtil.DEBUG) Log.d(TAG,"reqOnline iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * No arguments; the invitation code the name suggests is not returned here but must be read
	 * from the server's later reply.
	 */
	@Override
	public void reqGetInvitationCode() throws RemoteException {
		
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqGetInvitationCode());
        if (PGUtil.DEBUG) Log.d(TAG, "reqGetInvitationCode iq to xml:" + iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        } catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * invitationCode travels as an int beside the free-text remark, so the code is sent as a
	 * number and is never trimmed or reformatted here.
	 */
	@Override
	public void reqRegisterByInvitationCode(int invitationCode, String remark)
			throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
		iq.setTo(mAdaptee.getServiceName());
		iq.setJsonContent(JsonContentMgr.reqRegisterByInvitationCode(invitationCode, remark));
		if (PGUtil.DEBUG) Log.d(TAG, "reqRegisterByInvitationCode iq to xml:" + iq.toXML());
		try {
			mAdaptee.sendPacket(iq);
		} catch (Exception e) {
			throw new RemoteException();
		}
	}

	/**
	 * Same argument shape as the register request but built by a different builder,
	 * reqAddFriendByInvitationCode, so the two produce separate JSON bodies.
	 */
	@Override
	public void reqAddFriendByInvitationCode(int invitationCode, String remark)
			throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
		iq.setTo(mAdaptee.getServiceName());
		iq.setJsonContent(JsonContentMgr.reqAddFriendByInvitationCode(invitationCode, remark));
		if (PGUtil.DEBUG) Log.d(TAG, "reqAddFriendByInvitationCode iq to xml:" + iq.toXML());
		try {
			mAdaptee.sendPacket(iq);
		} catch (Exception e) {
			throw new RemoteException();
		}
		
	}

	/**
	 * The jid is forwarded unchanged; an empty or null jid is not caught here and goes to the
	 * builder as received.
	 */
	@Override
	public void reqGetInfo(String jid) throws RemoteException {
        BusiFlowIQ iq = new BusiFlowIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqGetInfo(jid));
        if (PGUtil.DEBUG) Log.d(TAG,"reqGetInfo iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * The single String sp is the whole input to reqOrderProps; the class adds nothing of its own
	 * to the order.
	 */
	@Override
	public void reqOrderProps(String sp) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqOrderProps(sp));
        if (PGUtil.DEBUG) Log.d(TAG,"reqOrderProps iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * subType comes before sp in the builder call, matching the declaration order.
	 */
	@Override
	public void reqPrivilege(int subType, String sp) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqPrivilege(subType, sp));
        if (PGUtil.DEBUG) Log.d(TAG,"reqPrivilege iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * noteId is forwarded without a range check, so 0 or a negative id is sent as given.
	 */
	@Override
	public void reqNoteContent(int noteId) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqNoteContent(noteId));
        if (PGUtil.DEBUG) Log.d(TAG,"reqNoteContent iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * time stays a long all the way into the builder, so no narrowing to int happens in this
	 * class.
	 */
	@Override
	public void reqNoteReply(int noteId, int number, long time)
			throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqNoteReply(noteId,number,time));
        if (PGUtil.DEBUG) Log.d(TAG,"reqNoteReply iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * subType and value are forwarded in that order; both are ints, so swapping them would compile
	 * silently.
	 */
	@Override
	public void reqNoteRankList(int subType, int value) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqNoteRankList(subType,value));
        if (PGUtil.DEBUG) Log.d(TAG,"reqNoteRankList iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * A one-argument request keyed by noteId; this class keeps no cache, so each call produces a
	 * new round trip to the server.
	 */
	@Override
	public void reqNoteInfo(int noteId) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqNoteInfo(noteId));
        if (PGUtil.DEBUG) Log.d(TAG,"reqNoteInfo iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * versionCode is sent as an int as received; any comparison with the server's latest version
	 * happens outside this class.
	 */
	@Override
	public void reqNewVersion(int versionCode) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqNewVersion(versionCode));
        if (PGUtil.DEBUG) Log.d(TAG,"reqNewVersion iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * subtype, actiontype and noteid go to reqHistoryNoteList in declaration order; three adjacent
	 * ints make argument order the main thing to keep right here.
	 */
	@Override
	public void reqHistoryNoteList(int subtype, int actiontype, int noteid)
			throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqHistoryNoteList(subtype,actiontype,noteid));
        if (PGUtil.DEBUG) Log.d(TAG,"reqHistoryNoteList iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * jjid and keys are forwarded as given; the search text is neither trimmed nor checked for
	 * emptiness before sending.
	 */
	@Override
	public void reqSearchUser(String jjid, String keys)
			throws RemoteException {
        BusiFlowIQ iq = new BusiFlowIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqSearchUser(jjid,keys));
        if (PGUtil.DEBUG) Log.d(TAG,"reqSearchUser iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * jid, nickname and remark are passed to reqForAddFriend in that order; this is a separate
	 * builder from reqAddFriend and reqAddFriendByInvitationCode.
	 */
	@Override
	public void reqForAddFriend(String jid, String nickname,
			String remark) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqForAddFriend(jid, nickname, remark));
        if (PGUtil.DEBUG) Log.d(TAG,"reqForAddFriend iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * resultcode is an int forwarded unchanged after vsjid and nickname, so whatever code the
	 * caller picks goes to the server without mapping.
	 */
	@Override
	public void reqConfirmAdd(String vsjid, String nickname,
			int resultcode) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqConfirmAdd(vsjid, nickname, resultcode));
        if (PGUtil.DEBUG) Log.d(TAG,"reqConfirmAdd iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * actiontype, vsjid, noteid and remark are forwarded in declaration order; ints and Strings
	 * alternate, so a swap of neighbours would not compile.
	 */
	@Override
	public void reqReport(int actiontype, String vsjid, int noteid, String remark)
			throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqReport(actiontype, vsjid, noteid, remark));
        if (PGUtil.DEBUG) Log.d(TAG,"reqReport iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * jid and noteid are forwarded as given, and noteid is not bounded here.
	 */
	@Override
	public void reqPersonalNotes(String jid, int noteid)
			throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqPersonalNotes(jid, noteid));
        if (PGUtil.DEBUG) Log.d(TAG,"reqPersonalNotes iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * actiontype comes first, then uuid, device, langu, passwd and version; five adjacent Strings
	 * mean a caller that reorders them still compiles.
	 */
	@Override
	public void reqRestoreAccount(int actiontype, String uuid,
			String device, String langu, String passwd, String version) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqRestoreAccount
        		(actiontype, uuid, device, langu, passwd, version));
        // the iq carries the password, so its content is not logged
        if (PGUtil.DEBUG) Log.d(TAG,"reqRestoreAccount iq prepared");
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * Maps to JsonContentMgr.reqLabel, not to a builder named after this method; the two ids keep
	 * their order and mComtime stays a long.
	 */
	@Override
	public void reqLabelList(int mReqid, int mReqid2, long mComtime)
			throws RemoteException {

		BusiFlowIQ iq = new BusiFlowIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqLabel(mReqid, mReqid2, mComtime));
        if (PGUtil.DEBUG) Log.d(TAG,"reqLabelList iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	
		
	}

	/**
	 * Built by reqLabelContent from mReqid and maxqid in that order, both ints.
	 */
	@Override
	public void reqLabelContent(int mReqid, int maxqid)
			throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqLabelContent(mReqid, maxqid));
        if (PGUtil.DEBUG) Log.d(TAG,"reqLabelContent iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * Maps to JsonContentMgr.reqReply; the Note list is handed over as received, so how a null or
	 * empty list is encoded is decided by the builder.
	 */
	@Override
	public void reqReplyLabel(int reqid, int reqid2, String ctext, String jid,
			String nickname, String headline,List<Note> list) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqReply(reqid, reqid2, ctext, jid, nickname,headline,list));
        if (PGUtil.DEBUG) Log.d(TAG,"reqReplyLabel iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * noteid alone selects what is sent; repeated calls with the same id each send a new packet.
	 */
	@Override
	public void reqCollectNote(int noteid) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqCollectNote(noteid));
        if (PGUtil.DEBUG) Log.d(TAG,"reqCollectNote iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * The int id is the only input and is sent without validation.
	 */
	@Override
	public void reqCollectList(int id) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
        iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqCollectList(id));
        if (PGUtil.DEBUG) Log.d(TAG,"reqCollectList iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * Maps to JsonContentMgr.reqCollectDel; the list of Strings is passed as received, with no
	 * copying or deduplication here.
	 */
	@Override
	public void reqDelCollect(List<String> list) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqCollectDel(list));
        if (PGUtil.DEBUG) Log.d(TAG,"reqDelCollect iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * The id here is a String, whereas most other ids in this class are ints, so callers must
	 * convert before calling.
	 */
	@Override
	public void reqSectionList(String id) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqSectionList(id));
        if (PGUtil.DEBUG) Log.d(TAG,"reqSectionList iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * reqid is a String here, unlike the int reqid taken by reqManagerOperate and reqTurnPage.
	 */
	@Override
	public void reqSectionInfo(String reqid) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqSectionInfo(reqid));
        if (PGUtil.DEBUG) Log.d(TAG,"reqSectionInfo iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * headline and ctext come before forumId and classId, then the Note list; the list goes to the
	 * builder as received.
	 */
	@Override
	public void reqNewLabel(String headline, String ctext, int forumId,
			int classId, List<Note> list) throws RemoteException{
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqNewLabel(headline, ctext, forumId, classId, list));
        if (PGUtil.DEBUG) Log.d(TAG,"reqNewLabel iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * actiontype is a String here, while every other method with an actiontype parameter takes an
	 * int.
	 */
	@Override
	public void reqManagerOperate(int subtype, int reqid, int operate,
			String actiontype) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqManagerOperate(subtype, reqid, operate, actiontype));
        if (PGUtil.DEBUG) Log.d(TAG,"reqManagerOperate iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * subtype, reqid and num are three adjacent ints forwarded in order; the class does no paging
	 * arithmetic itself.
	 */
	@Override
	public void reqTurnPage(int subtype, int reqid, int num)
			throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqTurnPage(subtype, reqid, num));
        if (PGUtil.DEBUG) Log.d(TAG,"reqTurnPage iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * Maps to JsonContentMgr.reqSendDel; the list of Strings reaches the builder as received.
	 */
	@Override
	public void reqDelSend(List<String> list) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqSendDel(list));
        if (PGUtil.DEBUG) Log.d(TAG,"reqDelSend iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * forumid and mComtime are forwarded, and mComtime keeps its long width.
	 */
	@Override
	public void reqRewardHistroy(int forumid, long mComtime) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqRewardHistroy(forumid,mComtime));
        if (PGUtil.DEBUG) Log.d(TAG,"reqRewardHistroy iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * credit comes first as an int, followed by forumid, jid and remark; no check stops a zero or
	 * negative credit from being sent.
	 */
	@Override
	public void reqRewardCounts(int credit, int forumid, String jid,
			String remark) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqRewardCounts(credit, forumid, jid, remark));
        if (PGUtil.DEBUG) Log.d(TAG,"reqRewardCounts iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * url and jid are forwarded in that order; both are Strings, so a swap would compile.
	 */
	@Override
	public void reqPushImage(String url, String jid) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqPushImage(url, jid));
        if (PGUtil.DEBUG) Log.d(TAG,"reqPuchImage iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * subtype and the String id go to reqChangeAccount; the connection in use stays the same
	 * whatever account is named.
	 */
	@Override
	public void reqChangeAccount(int subtype, String id) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqChangeAccount(subtype, id));
        if (PGUtil.DEBUG) Log.d(TAG,"reqChangeAccount iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * jid, nickname and remark are forwarded in the same order as reqForAddFriend but built by
	 * reqAddFocus.
	 */
	@Override
	public void reqAddFocus(String jid, String nickname, String remark)
			throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqAddFocus(jid, nickname, remark));
        if (PGUtil.DEBUG) Log.d(TAG,"reqAddFocus iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}
	
	/**
	 * Takes only the jid; sending it for a jid not being followed is not prevented here.
	 */
	@Override
	public void reqCancelFocus(String jid) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqCancelFocus(jid));
        if (PGUtil.DEBUG) Log.d(TAG,"reqCancelFocus iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * The error text goes into the JSON unchanged and, in debug builds, is also written in full to
	 * the log along with the packet.
	 */
	@Override
	public void reqSendCrash(String error) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqSendCrash(error));
        if (PGUtil.DEBUG) Log.d(TAG,"reqSendCrash iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * replyId is forwarded as given; this class keeps no list of replies to check it against.
	 */
	@Override
	public void reqDeleteNoteReply(int replyId) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqDeleteNoteReply(replyId));
        if (PGUtil.DEBUG) Log.d(TAG,"reqDeleteNoteReply iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * id and actiontype, both ints, go to reqDynamicData in declaration order.
	 */
	@Override
	public void reqDynamicData(int id, int actiontype)
			throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqDynamicData(id, actiontype));
        if (PGUtil.DEBUG) Log.d(TAG,"reqDynamicData iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * noteid and then jid, nickname and noteTitle precede the int num and ctext; num is not
	 * bounded here, so any int is sent.
	 */
	@Override
	public void reqAddFlowers(int noteid, String jid, String nickname,
			String noteTitle, int num, String ctext) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqAddFlowers(noteid, jid, nickname, noteTitle, num, ctext));
        if (PGUtil.DEBUG) Log.d(TAG,"reqAddFlowers iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * noteid and jid are forwarded in that order to reqPhoneShellInfo.
	 */
	@Override
	public void reqPhoneShellInfo(int noteid, String jid)
			throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqPhoneShellInfo(noteid, jid));
        if (PGUtil.DEBUG) Log.d(TAG,"reqPhoneShellInfo iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * The int version is the only input and is forwarded unchanged.
	 */
	@Override
	public void reqPhoneBrand(int version) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqPhoneBrand(version));
        if (PGUtil.DEBUG) Log.d(TAG,"reqPhoneBrand iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * typeNum is sent as given, with no check against a list of known types.
	 */
	@Override
	public void reqPhoneType(int typeNum) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqPhoneType(typeNum));
        if (PGUtil.DEBUG) Log.d(TAG,"reqPhoneType iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * Seven values are forwarded in declaration order, with price as the only int among the
	 * Strings; price is not checked for zero or negative values.
	 */
	@Override
	public void reqOrderPhoneShell(int noteid, String jid, String ctext,
			String remark, int price, String shellUrl,
			String picUrl) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqOrderPhoneShell(noteid, jid, ctext, remark, price, shellUrl, picUrl));
        if (PGUtil.DEBUG) Log.d(TAG,"reqOrderPhoneShell iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * No caller data; the builder alone fills the body.
	 */
	@Override
	public void reqQueryPhoneShell() throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqQueryPhoneShell());
        if (PGUtil.DEBUG) Log.d(TAG,"reqQueryPhoneShell iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * num and typeName go to reqPhoneTypeShell in that order.
	 */
	@Override
	public void reqPhoneTypeShell(int num, String typeName)
			throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqPhoneTypeShell(num, typeName));
        if (PGUtil.DEBUG) Log.d(TAG,"reqPhoneTypeShell iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * No arguments; like the other parameterless requests, it relies on the server's later reply
	 * for any content.
	 */
	@Override
	public void reqPhoneShellClientService() throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqPhoneShellClientService());
        if (PGUtil.DEBUG) Log.d(TAG,"reqPhoneShellClientService iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * forumId and postId are ints followed by the headline String; swapping the two ids would
	 * still compile.
	 */
	@Override
	public void reqMoveLabel(int forumId, int postId, String headline)
			throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqMoveLabel(forumId, postId, headline));
        if (PGUtil.DEBUG) Log.d(TAG,"reqMoveLabel iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * subtype and mktid are forwarded in order to reqMarketNeed.
	 */
	@Override
	public void reqMarketNeed(int subtype, int mktid)
			throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqMarketNeed(subtype, mktid));
        if (PGUtil.DEBUG) Log.d(TAG,"reqMarketNeed iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * amount and expiretime are ints placed around the unit String, and the Note list comes last;
	 * no value is range-checked here.
	 */
	@Override
	public void reqCreateNeed(String headline, String ctext,
			int amount, String unit, int expiretime,
			List<Note> list) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqCreateNeed(headline, ctext, amount, unit, expiretime, list));
        if (PGUtil.DEBUG) Log.d(TAG,"reqCreateNeed iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * mktId and actiontype are forwarded as ints in declaration order.
	 */
	@Override
	public void reqDelNeed(int mktId, int actiontype) throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqDelNeed(mktId, actiontype));
        if (PGUtil.DEBUG) Log.d(TAG,"reqDelNeed iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * num, noteid and mReqid are three adjacent ints ahead of mKeyword; the keyword is not trimmed
	 * or checked for emptiness.
	 */
	@Override
	public void reqSearchNote(int num, int noteid, int mReqid, String mKeyword)
			throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqSearchNote(num, noteid, mReqid, mKeyword));
        if (PGUtil.DEBUG) Log.d(TAG,"reqSearchNote iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

	/**
	 * No arguments; the saved search mark comes back only in the server's later reply.
	 */
	@Override
	public void reqGetSearchMark() throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqGetSearchMark());
        if (PGUtil.DEBUG) Log.d(TAG,"reqGetSearchMark iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}
	
	/**
	 * noteid, reqid and keyword are forwarded in that order to reqSetSearchMark.
	 */
	@Override
	public void reqSetSearchMark(int noteid, int reqid, String keyword)
			throws RemoteException {
		BusiFlowIQ iq = new BusiFlowIQ();
		iq.setType(IQ.Type.SET);
        iq.setTo(mAdaptee.getServiceName());
        iq.setJsonContent(JsonContentMgr.reqSetSearchMark(noteid, reqid, keyword));
        if (PGUtil.DEBUG) Log.d(TAG,"reqSetSearchMark iq to xml:"+iq.toXML());
        try {
            mAdaptee.sendPacket(iq);
        }
        catch (Exception e) {
            throw new RemoteException();
        }
	}

}
