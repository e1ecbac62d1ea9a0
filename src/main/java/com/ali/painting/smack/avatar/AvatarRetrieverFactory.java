package com.ali.painting.smack.avatar;

import org.jivesoftware.smack.Connection;

/**
 * Class for creating a {@link AvatarRetriever} that is best suited for the
 * {@link AvatarMetadataExtension.Info}.
 * 
 */
public final class AvatarRetrieverFactory {

    private AvatarRetrieverFactory() {

    }

    /**
     * Creates a {@link AvatarRetriever} that is best suited for the
     * {@link AvatarMetadataExtension.Info} and a connection.
     * 
     * @param con
     * @param from
     * @param info
     */
    public static AvatarRetriever getRetriever(Connection con, String from,
            AvatarMetadataExtension.Info info) {

        String url = info.getUrl();

        // A URL in the info takes precedence and the avatar is fetched over HTTP; only info
        // without a URL is fetched through the XMPP connection by its id.
        if (url != null) {
            return new HttpClientAvatarRetriever(url);
        }

        return new XmppAvatarRetriever(con, from, info.getId());

    }

}
