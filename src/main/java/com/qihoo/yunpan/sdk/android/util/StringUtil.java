/*
 * Joins strings with a separator, so [a, b] and ',' give a,b; a null list gives an empty string.
 */
package com.qihoo.yunpan.sdk.android.util;

import java.util.List;

//字符串工具
public class StringUtil
{
	public static String listToStringBySeparator(List<String> list, String sep)
	{
		if (list == null)
		{
			return "";
		}
		return String.join(sep, list);
	}
}
