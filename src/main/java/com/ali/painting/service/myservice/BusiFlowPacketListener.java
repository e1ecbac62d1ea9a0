/*
 * Receives packets and acts only on IQs. It pulls the JSON text out of the jsoncon element and
 * reads its btype. It then runs the new-user and create-game steps, which for now only read and
 * log fields. Message and presence packets reach handlers that do nothing. Any JSONException, from
 * parsing or from a missing key, is caught in parseIQ and only printed.
 */
package com.ali.painting.service.myservice;

import android.util.Log;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据包监听器
 */
public class BusiFlowPacketListener implements PacketListener {

	public void processPacket(Packet packet) {
		Log.d("BusiFlowPacketListener", "in processPacket");
		if (packet instanceof Message) {
			parseMessage((Message) packet);
		} else if (packet instanceof IQ) {
			Log.d("BusiFlowPacketListener", "in parseIQ");
			parseIQ((IQ) packet);
		} else if (packet instanceof Presence) {
			parsePresence((Presence) packet);
		}
	}

	private void parseMessage(Message msg) {
		@SuppressWarnings("unused")
		String temp = msg.getXmlns();
	}

	private void parsePresence(Presence psc) {

	}

	private void parseIQ(IQ iq) {

		String backxml = iq.toXML();
		Log.d("BusiFlowPacketListener", "backxml length is: " + backxml.length());
		// Splitting on "jsoncon>" puts the JSON in element 1, followed by "</". Dropping two
		// characters removes that: "{a}</" becomes "{a}". toXML escapes that text for XML, so a
		// BusiFlowIQ's JSON is taken from the packet itself.
		String[] tmplist = backxml.split("jsoncon>");

		if (null != tmplist && tmplist.length > 1) {

			// For a BusiFlowIQ, the stored string is used. A provider result whose content was
			// left empty, such as a system notice, makes the JSONObject constructor below throw,
			// and control ends in the catch.
			String jsonContent = iq instanceof BusiFlowIQ ? ((BusiFlowIQ) iq).getJsonContent()
					: tmplist[1].substring(0, tmplist[1].length() - 2);
			JSONObject jcontent;
			try {
				jcontent = new JSONObject(jsonContent);
				// btype is required; a payload without it throws before the switch is reached.
				int busiType = jcontent.getInt("btype");
				Log.d("BusiFlowPacketListener", "busiType is: " + busiType);

				switch (busiType) {
				case JsonContentMgr.BUSI_TYPE_NEW_USER: {
					this.createUserProcess(jcontent);
				}
					// the user process also runs the game process

				case JsonContentMgr.BUSI_TYPE_CREATE_GAME: {
					this.createGameProcess(jcontent);
				}
					break;

				default:
					break;

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Both jid and passwd must be present. Only the password length is logged, never its text.
	 */
	private void createUserProcess(JSONObject jcontent) throws JSONException {

		String myJID = jcontent.getString("jid");
		String mypasswd = jcontent.getString("passwd");
		Log.d("BusiFlowPacketListener", "jid is: " + myJID);
		Log.d("BusiFlowPacketListener", "passwd length is: " + mypasswd.length());
		Log.d("BusiFlowPacketListener", "userEditor commit");

	}

	/**
	 * Needs vsjid; when it is absent, the exception goes back to the catch in parseIQ.
	 */
	private void createGameProcess(JSONObject jcontent) throws JSONException {

		String vsJID = jcontent.getString("vsjid");
		Log.d("BusiFlowPacketListener", "vs jid is: " + vsJID);
		Log.d("BusiFlowPacketListener", "userEditor commit");
	}

}
