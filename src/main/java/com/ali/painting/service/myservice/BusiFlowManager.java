/*
 * Names shared by the busiflow IQ, filter and provider: the namespace, the element and the JSON
 * child.
 */
package com.ali.painting.service.myservice;

public class BusiFlowManager {
	static public final String SUB_XMLNS = "zhizhiyaya:iq:busiflow";

	public final static String SUB_NAME = "busiflow";

	public final static String JSON_NAME = "jsoncon";

}
