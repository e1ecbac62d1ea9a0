/*
 * Models an XMPP ping IQ whose child is an empty ping element in the urn:xmpp:ping namespace.
 */
package org.jivesoftware.smack;

import org.jivesoftware.smack.packet.IQ;

public class XmppPing extends IQ {

    public XmppPing() {
        // New instances are typed RESULT unless the caller changes it.
        setType(Type.RESULT);
    }

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<ping xmlns=\"urn:xmpp:ping\">");
        buf.append("</ping>\n");
        return buf.toString();
    }

}
