/*
 * Parses ping IQs into fresh XmppPing objects, so each parsed ping carries type RESULT.
 */
package org.jivesoftware.smackx.provider;

import org.jivesoftware.smack.XmppPing;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class XmppPingProvider implements IQProvider {

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        // The parser is never read or advanced; attributes and children are ignored.
        XmppPing xmppPing = new XmppPing();

        return xmppPing;
    }

}
