package com.peltera.wqt.model;

/**
 * MCC and MNC are strings, so any leading zeros are kept.
 */
public class Model_scell {
	
	public String MCC; //移动国家代码
	public String MNC; //移动网络代码
	public String radioType; //接入网类型
	public int LAC; //位置区码
	public int CID;  //基站号
}
