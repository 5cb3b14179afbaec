// Stand-in for the Umeng push SDK's UMessage: a pushed notice with the extras its sender set.
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {

	/** 发送时附带的参数 */
	public Map<String, String> extra = new HashMap<String, String>();
}
