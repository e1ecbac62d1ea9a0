/*
 * Sends an IQ get to the user asking for the single item with the avatar's id from the
 * urn:xmpp:avatar:data node. It then waits, up to Smack's reply timeout, for the reply with the
 * same packet id. The data of the first payload item holding an AvatarExtension is returned. A
 * timeout, an unexpected reply or no such item all end in an IOException.
 */
package com.ali.painting.smack.avatar;

import java.io.IOException;
import java.util.Collections;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.pubsub.Item;
import org.jivesoftware.smackx.pubsub.ItemsExtension;
import org.jivesoftware.smackx.pubsub.PayloadItem;
import org.jivesoftware.smackx.pubsub.PubSubElementType;
import org.jivesoftware.smackx.pubsub.packet.PubSub;

/**
 * Fetches an avatar published by a user through PEP: the item of the node urn:xmpp:avatar:data
 * with the avatar's id (parsed by AvatarProvider into an AvatarExtension).
 */
public class XmppAvatarRetriever implements AvatarRetriever {

	private final Connection mCon;
	private final String mFrom;
	private final String mId;

	public XmppAvatarRetriever(Connection con, String from, String id) {
		mCon = con;
		mFrom = from;
		mId = id;
	}

	@Override
	public byte[] getAvatar() throws IOException {
		PubSub request = new PubSub();
		request.setTo(mFrom);
		request.setType(IQ.Type.GET);
		request.addExtension(new ItemsExtension(ItemsExtension.ItemsElementType.items,
				AvatarExtension.NAMESPACE, Collections.singletonList(new Item(mId))));
		// The collector is created before sending so that a quick reply cannot arrive unseen.
		PacketCollector collector = mCon.createPacketCollector(new PacketIDFilter(request.getPacketID()));
		try {
			mCon.sendPacket(request);
			// nextResult returns null on timeout. Null fails the instanceof check and so falls
			// through to the IOException.
			Packet reply = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
			if (reply instanceof PubSub) {
				ItemsExtension items = (ItemsExtension) ((PubSub) reply).getExtension(PubSubElementType.ITEMS);
				if (items != null) {
					for (Object item : items.getItems()) {
						// Items whose payload is not an AvatarExtension are skipped, and the first
						// match wins.
						if (item instanceof PayloadItem
								&& ((PayloadItem<?>) item).getPayload() instanceof AvatarExtension) {
							return ((AvatarExtension) ((PayloadItem<?>) item).getPayload()).getData();
						}
					}
				}
			}
			throw new IOException("no avatar " + mId + " from " + mFrom);
		} finally {
			// Cancelling removes the collector from the connection whether the method returns or
			// throws.
			collector.cancel();
		}
	}
}
