package com.ali.painting.mode;

import java.util.ArrayList;
import java.util.List;

import com.ali.painting.service.Contact;

/**
 * The recent-chat list: one entry per friend, in the order they were added.
 */
public class ChatList {

    private static ChatList mChatList;

    private final List<myFriend> listMap = new ArrayList<myFriend>();

    private ChatList() {
    }

    public static synchronized ChatList getInstance() {
        if (mChatList == null) {
            mChatList = new ChatList();
        }
        return mChatList;
    }

    public List<myFriend> getListMap() {
        return listMap;
    }

    /**
     * Adds the friend with this jid and name unless the list already holds it.
     */
    public void setListMap(String jid, String name) {
        if (indexOf(jid) < 0) {
            myFriend friend = new myFriend();
            friend.setJid(jid);
            friend.setName(name);
            friend.setUri(Contact.makeXmppUri(jid));
            friend.setTime(System.currentTimeMillis());
            listMap.add(friend);
        }
    }

    /**
     * Adds the friend, or replaces the entry with the same jid.
     */
    public void setListMap(myFriend friend) {
        int index = indexOf(friend.getJid());
        if (index < 0) {
            listMap.add(friend);
        } else {
            listMap.set(index, friend);
        }
    }

    public void removeJID(String jid) {
        int index = indexOf(jid);
        if (index >= 0) {
            listMap.remove(index);
        }
    }

    public myFriend removeIndex(int index) {
        return listMap.remove(index);
    }

    private int indexOf(String jid) {
        for (int i = 0; i < listMap.size(); i++) {
            if (listMap.get(i).getJid() != null && listMap.get(i).getJid().equals(jid)) {
                return i;
            }
        }
        return -1;
    }
}
