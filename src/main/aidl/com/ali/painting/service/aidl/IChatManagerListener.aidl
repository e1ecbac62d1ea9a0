package com.ali.painting.service.aidl;

import com.ali.painting.service.aidl.IChat;

interface IChatManagerListener {
    void chatCreated(IChat chat, boolean locally);
}
