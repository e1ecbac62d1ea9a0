/*
 * Parses an avatar packet extension by stepping through the XML pull parser event by event until
 * the first start tag named data. It then wraps that element's text in an AvatarExtension and
 * returns it.
 */
package com.ali.painting.smack.avatar;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

/**
 * Provider for parsing {@link AvatarExtension}.
 */
public class AvatarProvider implements PacketExtensionProvider {


    @Override
    public PacketExtension parseExtension(XmlPullParser parser)
            throws Exception {

        AvatarMetadataExtension meta = new AvatarMetadataExtension();
        StringBuilder xml = new StringBuilder();
        PacketExtension result = null;
        boolean done = false;

        // The loop ends only through the return inside it, when a data start tag is reached.
        while (!done) {

            // When we found a data tag we are interested in the text.
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && "data".equals(parser.getName())) {

                // nextText reads the element's text and leaves the parser on its end tag; the text
                // goes unchanged into AvatarExtension.
                String data = parser.nextText();
                result = new AvatarExtension(data);
                return result;
            }


            parser.next();

        }

        return result;
    }
}
