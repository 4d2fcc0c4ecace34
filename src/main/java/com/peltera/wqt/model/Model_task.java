/*
 * Serializable task record with text fields for title, times, customer, type, status, description
 * and creator, plus int task id, row number and customer id.
 */
package com.peltera.wqt.model;

import java.io.Serializable;

public class Model_task implements Serializable {
	
    /**
	 * application层  TASK类
	 */
	private static final long serialVersionUID = 201206201538L;
	public String Title;
	public String CreateTime;
	public String CustomerName;
	public String Type;
	/**
	 * Adapter_taskList compares this with fixed strings to pick the row icon, so a value must
	 * match one of those literals exactly to change the icon.
	 */
	public String Status;
	public String Description;
	public String StartTime;
	public String EndTime;
	public String CreateUser;
	
	public int TaskId;
	
	/** 行号 */
	public int RowNum;
	public int CustomerId;
	
	@Override
	public String toString() {
		return "TaskModel [Title=" + Title + ", CreateTime=" + CreateTime
				+ ", CustomerName=" + CustomerName + ", Type=" + Type
				+ ", Status=" + Status + ", Description=" + Description
				+ ", StartTime=" + StartTime + ", EndTime=" + EndTime
				+ ", CreateUser=" + CreateUser + ", TaskId=" + TaskId
				+ ", RowNum=" + RowNum + ", CustomerId=" + CustomerId + "]";
	}
}
