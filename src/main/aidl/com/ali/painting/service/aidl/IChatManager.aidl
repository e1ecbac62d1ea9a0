package com.ali.painting.service.aidl;

import com.ali.painting.service.Contact;
import com.ali.painting.service.aidl.IChat;
import com.ali.painting.service.aidl.IMessageListener;
import com.ali.painting.service.aidl.IChatManagerListener;

interface IChatManager {
    IChat createChat(in Contact contact, IMessageListener listener);
    IChat getChat(in Contact contact);
    void deleteChatNotification(IChat chat);
    void addChatCreationListener(IChatManagerListener listener);
    void removeChatCreationListener(IChatManagerListener listener);
}
