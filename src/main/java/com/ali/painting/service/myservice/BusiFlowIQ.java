/*
 * Outgoing busiflow IQ that carries one JSON string. It defaults to type SET and writes the text,
 * XML-escaped, inside a jsoncon element under the busiflow namespace.
 */
package com.ali.painting.service.myservice;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

public class BusiFlowIQ extends IQ {
	/**
	 * Starts empty, so an IQ sent without setJsonContent carries an empty jsoncon element.
	 */
	private String jsoncontent = "";

	public BusiFlowIQ() {
		super();
		setType(IQ.Type.SET);
	}

	@Override
	public String getChildElementXML() {

		StringBuilder buf = new StringBuilder();
		buf.append("<busiflow xmlns=\"zhizhiyaya:iq:busiflow\">\n");
		buf.append("\t<jsoncon>").append(StringUtils.escapeForXML(jsoncontent)).append("</jsoncon>\n");
		buf.append("</busiflow>\n");
		return buf.toString();
	}

	public void setJsonContent(String jc) {
		jsoncontent = jc;
	}

	public String getJsonContent() {
		return jsoncontent;
	}

}
