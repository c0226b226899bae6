/*
 * Serializable size and node counts for a group, stored as longs that default to zero.
 */
package com.qihoo.yunpan.sdk.android.http.group.model;

import java.io.Serializable;

public class GroupAttribute implements Serializable {

	private static final long serialVersionUID = -5070882775487251505L;

	public long total_size		= 0;
	public long used_size		= 0;
	public long count_node		= 0;
}
