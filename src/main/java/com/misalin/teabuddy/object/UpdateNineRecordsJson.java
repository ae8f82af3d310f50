/*
 * Response holding UpdateRecordInfoObj rows plus one UpdateRecordHeadInfoObj header for the group.
 */
package com.misalin.teabuddy.object;

import java.io.Serializable;
import java.util.List;

public class UpdateNineRecordsJson extends BaseJson implements Serializable
{	
	private static final long serialVersionUID = 1L;
	public List<UpdateRecordInfoObj> rows;
	public UpdateRecordHeadInfoObj head;
}
