package com.ali.painting.smack.avatar;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The avatar data of XEP-0084: the image, base64, in a data element of urn:xmpp:avatar:data.
 */
public class AvatarExtension implements PacketExtension {

	public static final String NAMESPACE = "urn:xmpp:avatar:data";
	private final String mData;

	public AvatarExtension(String data) {
		mData = data;
	}

	/** The image bytes. */
	public byte[] getData() {
		return StringUtils.decodeBase64(mData);
	}

	@Override
	public String getElementName() {
		return "data";
	}

	@Override
	public String getNamespace() {
		return NAMESPACE;
	}

	@Override
	public String toXML() {
		return "<data xmlns=\"" + NAMESPACE + "\">" + mData + "</data>";
	}
}
