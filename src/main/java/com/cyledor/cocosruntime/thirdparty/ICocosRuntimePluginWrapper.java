/*
 * Contract for an object that supplies developer settings as string key-value pairs.
 */
package com.cyledor.cocosruntime.thirdparty;

import java.util.Hashtable;

public interface ICocosRuntimePluginWrapper {
	Hashtable<String, String> getDeveloperInfo();
}
