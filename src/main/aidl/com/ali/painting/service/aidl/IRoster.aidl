package com.ali.painting.service.aidl;

import com.ali.painting.service.Contact;
import com.ali.painting.service.aidl.IHuaLiaoRosterListener;

interface IRoster {
    Contact getContact(String jid);
    List<Contact> getContactList();
    List<String> getGroupsNames();
    void setContactName(String jid, String name);
    void deleteContact(in Contact contact);
    void addRosterListener(IHuaLiaoRosterListener listener);
    void removeRosterListener(IHuaLiaoRosterListener listener);
}
