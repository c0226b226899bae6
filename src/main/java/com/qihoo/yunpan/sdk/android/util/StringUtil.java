package com.qihoo.yunpan.sdk.android.util;

import java.util.List;

//字符串工具
public class StringUtil
{
	public static String listToStringBySeparator(List<String> list, String sep)
	{
		if (list == null || list.isEmpty())
		{
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++)
		{
			if (i > 0)
			{
				sb.append(sep);
			}
			sb.append(list.get(i));
		}
		return sb.toString();
	}
}
