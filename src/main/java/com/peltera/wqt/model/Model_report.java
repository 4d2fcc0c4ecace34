/*
 * Serializable work report record holding the title, content, salesman, customer, image and sound
 * links, time and type, all as strings.
 */
package com.peltera.wqt.model;

import java.io.Serializable;

/**
 * 工作汇报
 */
public class Model_report implements Serializable{

	private static final long serialVersionUID = 6242638976127592179L;
	public String ReportTittle;
	public String ReportContent;
	public String salesman;
	public String ReportCustomer;
	public String imageUrl;
	public String soundRecordUrl;
	public String reportTime;//汇报时间
	public String reportType;//汇报类型
	
	@Override
	public String toString() {
		// The output shows a ReportSchedule label with no value after it and leaves out salesman,
		// reportTime and reportType.
		return "ReportHistoryModel [ReportTittle=" + ReportTittle
				+ ", ReportContent=" + ReportContent + ", ReportSchedule="
				+ ", ReportCustomer=" + ReportCustomer
				+ ", imageUrl=" + imageUrl
				+ ", soundRecordUrl=" + soundRecordUrl + "]";
	}   
	
	
}
