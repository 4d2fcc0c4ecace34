/*
 * Serializable record of one cost entry: applied, approved and original sums, people, times,
 * status, type and up to four purpose and money pairs, all strings except the int id.
 */
package com.peltera.wqt.model;

import java.io.Serializable;

public class Model_cost  implements Serializable{
	
	private static final long serialVersionUID = 2249005956705504123L;
	
	public String applySum;
	public String approvalSum;
	public String originalSum;
	public String applyPerson;
	public String approvalPerson;
	public String applyTime;
	public String approvalTime;	
	public String status;
	public int id;
	
	public String type;
	public String useTime;	
	public String purpose;
	
	public String purpose1;
	public String money1;
	public String purpose2;
	public String money2;
	public String purpose3;
	public String money3;
	public String purpose4;
	public String money4;
	
}
