/*
 * Serializable business-trip application record: applicant, examiner, times, start and end places,
 * reason and status, all kept as strings.
 */
package com.peltera.wqt.model;

import java.io.Serializable;

/**
 * 出差申请
 */
public class Model_evectionApply  implements Serializable{
	
	private static final long serialVersionUID = 1958013307848686902L;
	public String applyPerson;
	public String examinePerson;
	public String applyTime;
	public String startTime;
	public String endTime;
	public String startPlace;
	public String endPlace;
	public String reason;
	public String status;
	
}
