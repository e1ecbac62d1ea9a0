package com.ali.painting.smack.avatar;

/**
 * The avatar metadata of XEP-0084 (namespace urn:xmpp:avatar:metadata): the infos of the
 * published avatar images.
 */
public class AvatarMetadataExtension {

	/** One published image: its id (the sha-1 of the data) and, if any, the URL it is served at. */
	public static class Info {
		private final String mId;
		private final String mUrl;

		public Info(String id, String url) {
			mId = id;
			mUrl = url;
		}

		public String getId() {
			return mId;
		}

		public String getUrl() {
			return mUrl;
		}
	}
}
