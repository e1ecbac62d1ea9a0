package com.ali.painting.service.aidl;

import com.ali.painting.service.Message;
import com.ali.painting.service.aidl.IChat;

interface IMessageListener {
    void processMessage(IChat chat, in Message msg);
    void stateChanged(IChat chat);
    void otrStateChanged(String otrState);
}
