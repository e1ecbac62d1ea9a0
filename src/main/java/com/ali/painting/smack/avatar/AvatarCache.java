package com.ali.painting.smack.avatar;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class for storing the avatars.
 * <p/>
 */
public interface AvatarCache {

    /**
     * Returns true when there is an avatar in the cache with this key.
     *
     * @param key
     */
    public boolean contains(String key);

    /**
     * Returns the bytes of the avatar with this key.
     *
     * @param key
     * @throws java.io.IOException
     */
    public byte[] get(String key) throws IOException;

    /**
     * Updates the cache with the bytes from InputStream with the matching key.
     *
     * @param key
     * @param is
     * @throws java.io.IOException
     */
    public void put(String key, InputStream is) throws IOException;

    /**
     * Updates the cache with the bytes with the matching key.
     *
     * @param key
     * @param data
     * @throws java.io.IOException
     */
    public void put(String key, byte[] data) throws IOException;

}
