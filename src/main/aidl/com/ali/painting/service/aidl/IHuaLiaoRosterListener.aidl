package com.ali.painting.service.aidl;

import com.ali.painting.service.PresenceAdapter;

interface IHuaLiaoRosterListener {
    void onEntriesAdded(in List<String> addresses);
    void onEntriesUpdated(in List<String> addresses);
    void onEntriesDeleted(in List<String> addresses);
    void onPresenceChanged(in PresenceAdapter presence);
}
