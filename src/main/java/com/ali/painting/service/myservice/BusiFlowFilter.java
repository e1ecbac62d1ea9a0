/*
 * Lets a packet through only when its namespace equals BusiFlowManager.SUB_XMLNS, and logs the
 * packet id and namespace of each match.
 */
package com.ali.painting.service.myservice;

import android.util.Log;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

/**
 * 数据包过滤器
 */
public class BusiFlowFilter implements PacketFilter {

	public boolean accept(Packet packet) {
		boolean result = false;
		// A packet with no namespace yields null here, and equals on the constant then returns
		// false, so the packet is rejected.
		if (BusiFlowManager.SUB_XMLNS.equals(packet.getXmlns())) {
			result = true;
			Log.d("bf filter", "bf filter packet id is: " + packet.getPacketID());
			Log.d("bf filter", "bf filter getXmlns is: " + packet.getXmlns());

		}

		return result;
	}

}
