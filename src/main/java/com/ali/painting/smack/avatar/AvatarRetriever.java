package com.ali.painting.smack.avatar;

import java.io.IOException;

/**
 * Interface for retrieving an avatar.
 *
 */
public interface AvatarRetriever {

    /**
     * Returns the avatar to this particular avatar resource.
     */
    public byte[] getAvatar() throws IOException;


}
