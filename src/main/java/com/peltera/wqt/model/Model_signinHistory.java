package com.peltera.wqt.model;

/**
 * 签到历史
 */
public class Model_signinHistory {
	
	public String siginTime; //签到时间
	public String siginCustomer; //客户
	
	public String siginLat; //纬度
	public String siginLng; //经度
	public String siginAddress; //签到位置
	
	public String soundRecordUrl; //添加了声音信息
	public String imageUrl; //添加了图片照片
}
