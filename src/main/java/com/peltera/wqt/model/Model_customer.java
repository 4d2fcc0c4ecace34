/*
 * Serializable customer record with public fields; coordinates are held in degrees and getGeoPoint
 * converts them to the integer microdegrees that GeoPoint takes.
 */
package com.peltera.wqt.model;

import com.baidu.mapapi.GeoPoint;

import java.io.Serializable;

/**
 * 客户
 */
public class Model_customer implements Serializable {

	private static final long serialVersionUID = 201206190954L;
	public String customerName;
	public String ContactPerson = ""; // 回复里没有联系人时为空
	public String Phone;
	public String Fax;
	public String Email;
	public String Address;
	public String areaName;
	public String userName;
	public String customerInfo; //简介
	
	public double Latitude;
	public double Longitude;
	
	public int RowNum;
	public int CustomerId;  //客户ID
	public int salesmanId;
	
	/***
	 * 获取坐标点，经纬度乘以1E6后取整
	 * @return GeoPoint
	 */
	public GeoPoint getGeoPoint() {
		// Multiplying by 1E6 and casting truncates toward zero, so a latitude of 30.5 becomes
		// 30500000 and any digits past the sixth decimal place are dropped.
		return new GeoPoint((int) (Latitude * 1E6), (int) (Longitude * 1E6));
	}
	
	@Override
	public String toString() {
		return "CustomerModel [customerName=" + customerName
				+ ", ContactPerson=" + ContactPerson + ", Phone=" + Phone
				+ ", Fax=" + Fax + ", Email=" + Email + ", Address=" + Address
				+ ", areaName=" + areaName + ", userName=" + userName + ", customerInfo="
				+ customerInfo + ", Latitude=" + Latitude + ", Longitude="
				+ Longitude + ", RowNum=" + RowNum + ", CustomerId="
				+ CustomerId + ", salesmanId=" + salesmanId + "]";
	}


	public Model_customer() {
		super();
	}
	
	/**
	 * Every other field keeps its default: ContactPerson is still the empty string, the ints are
	 * zero and the other strings are null.
	 */
	public Model_customer(double lat, double lng) {
		this.Latitude = lat;
		this.Longitude = lng;
	}	
}
