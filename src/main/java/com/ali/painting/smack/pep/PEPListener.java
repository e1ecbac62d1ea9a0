package com.ali.painting.smack.pep;

import java.util.List;

import org.jivesoftware.smackx.pubsub.Item;

/**
 * Listener for PEP events. 
 * <p/>
 * We supply this as a listener for the {@link PEPManager} in java. Instead
 * of relying on the minimal event system in smack.
 */
public interface PEPListener {


    /**
     * Here we give the messages of the PEP support to the user on the
     * right node.
     *
     * @param from
     * @param pepNode
     * @param items
     */
    public void eventReceived(String from, String pepNode, List<Item> items);

}
