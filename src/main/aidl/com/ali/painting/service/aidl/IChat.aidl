package com.ali.painting.service.aidl;

import com.ali.painting.service.Contact;
import com.ali.painting.service.Message;
import com.ali.painting.service.aidl.IMessageListener;

interface IChat {
    void sendMessage(in Message message);
    Contact getParticipant();
    String getState();
    void setOpen(boolean isOpen);
    void addMessageListener(IMessageListener listener);
    void removeMessageListener(IMessageListener listener);
    /** The messages that arrived while the chat was closed. */
    List<Message> getMessages();
    void cleanMessage();
    String getOtrStatus();
}
