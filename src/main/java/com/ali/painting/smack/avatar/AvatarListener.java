package com.ali.painting.smack.avatar;

import java.util.List;

/**
 * Listener for avatars.
 * 
 * @see AvatarMetadataExtension
 *
 */
public interface AvatarListener {

    /**
     * Avatar changes.
     * @param from node of the Pubsub user.
     * @param imageId sha-1 of they image data.
     * @param info list of the info's included in the message.
     */
    public void onAvatarChange(String from, String imageId, List<AvatarMetadataExtension.Info> info);

}
