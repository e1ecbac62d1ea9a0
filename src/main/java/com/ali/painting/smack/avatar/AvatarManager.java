package com.ali.painting.smack.avatar;

/**
 * The avatar manager of a connection (XEP-0084). GameAdapter keeps a field of this type; nothing
 * in the app publishes or fetches avatars through it.
 */
public class AvatarManager {
}
