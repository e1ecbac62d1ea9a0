/*
 * Carries one friend-invite reply as a Smack packet extension, identified by the element name and
 * namespace constants that getElementName and getNamespace return. The public fields hold the
 * reply data and default to empty strings, so toString prints no null unless a caller assigns one.
 * The string constants hold the key names, so code can read or write the fields by name.
 */
package com.ali.painting.service.myservice;

import java.io.Serializable;

import org.jivesoftware.smack.packet.PacketExtension;

public class ConfirmFriendInviteEvent  implements PacketExtension,Serializable{
	private static final long serialVersionUID = 3081783002623395417L;
    //用于保存联系人主键_id
    public long id;
    //邀请人username
	public String userNumber= "";
	//应答人username
	public String fromUser = "";
	//应答人头像url
	public String photoUrl = "";
	//应答人心情
	public String statusText = "";
	//应答人昵称
	public String nickName= "";
	//应答人名称
	public String name = "";
	//好友邀请ID
	public String friendRequestID = "";
	//邀请结果
	public String result = "";
	public String time = "";
	
	public static final String ELEMENTNAME="newfriend";
	public static final String NAMESPACE = "jabber:newfriend:event";
	/**
	 * 用于保存联系人主键 _id
	 */
	public static final String KEY_ROWID = "_id";
	/**
	 * Each key constant below spells the same text as the field it names, e.g. USERNUMBER is
	 * "userNumber".
	 */
	public static final String USERNUMBER="userNumber";
	public static final String FROMUSER ="fromUser";
	public static final String PHOTOURL ="photoUrl";
	public static final String STATUSTEXT="statusText";
	public static final String NICKNAME ="nickName";
	public static final String NAME ="name";
	public static final String FRIENDREQUESTID = "friendRequestID";
    public static final String RESULT = "result";
    public static final String TIME="time";
	
	

	@Override
	public String getElementName() {
		return ELEMENTNAME;
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}
	
	@Override
	public String toString() {
  		// Lists fromUser through result with their key names; id, userNumber and time are left
  		// out.
  		return 
  		"FriendInviteEvent [ " + FROMUSER + " = " + this.fromUser 
  		+ " ," + PHOTOURL + "="+ this.photoUrl 
  		+ " ," + STATUSTEXT + "=" + this.statusText 
  		+ " ," + NICKNAME + "=" + this.nickName 
  		+ " ," + NAME + "=" + this.name 
  		+ " ," + FRIENDREQUESTID +"=" + this.friendRequestID
  		+ " ," + RESULT + "=" + this.result + " ]";
	}

	@Override
	public String toXML() {
		return null;
	}
	
}
