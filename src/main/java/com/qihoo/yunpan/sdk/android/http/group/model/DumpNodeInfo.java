/*
 * A result holding a list of DumpData entries; error_list is null until it is set, so callers must
 * check it before iterating.
 */
package com.qihoo.yunpan.sdk.android.http.group.model;

import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;

import java.util.ArrayList;

public class DumpNodeInfo extends GeneralInfo {
	private static final long serialVersionUID = -3819896729314385458L;

	public ArrayList<DumpData> error_list = null;
}
