/*
 * Serializable notice record with id, title, content, time, sender, reply text and row number.
 */
package com.peltera.wqt.model;

import java.io.Serializable;

/**
 * 该类是通知model
 */
public class Model_notice  implements Serializable{

	private static final long serialVersionUID = 6879791L;

	public int Notice_Id;
	/**
	 * Notice_Status and IsReply are boxed Booleans, so they start as null rather than false, and
	 * unboxing one while unset throws a NullPointerException.
	 */
	public Boolean Notice_Status;

	public String Notice_Title;
	public String Notice_Content;
	public String Notice_Time;
	public String Notice_From;
	public String Notice_ReplyContent;
	public int RowNum;
	public Boolean IsReply;
	

	@Override
	public String toString() {
		return "NoticeModel [Notice_Id=" + Notice_Id + ", Notice_Status="
				+ Notice_Status + ", Notice_Title=" + Notice_Title
				+ ", Notice_Content=" + Notice_Content + ", Notice_Time="
				+ Notice_Time + ", Notice_From=" + Notice_From
				+ ", Notice_ReplyContent=" + Notice_ReplyContent + ", RowNum="
				+ RowNum + ", IsReply=" + IsReply + "]";
	}
   
}
