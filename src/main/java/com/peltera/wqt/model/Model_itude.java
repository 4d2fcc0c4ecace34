/*
 * Holds a latitude and longitude pair, both kept as strings rather than numbers.
 */
package com.peltera.wqt.model;

public class Model_itude {
	
	public String latitude; 
	public String longitude;

}
