/*
 * Two static shortcuts to the shared BusiFlowProvider; the overload taking a service also stores
 * it for later packets.
 */
package com.ali.painting.service.myservice;

import com.ali.painting.HuaLiaoService;

public class BFProviderFactory {
	public static BusiFlowProvider createBFProvider()
	{
		return BusiFlowProvider.getInstance();
	}
	
	public static BusiFlowProvider createBFProvider(HuaLiaoService conn)
	{
		return BusiFlowProvider.getInstance(conn);
	}
}
