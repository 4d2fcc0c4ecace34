/*
 * Serializable pair of a customer's name and int id.
 */
package com.peltera.wqt.model;

import java.io.Serializable;

/**
 * 客户联系
 */
public final class Model_customerSE implements Serializable{

	private static final long serialVersionUID = 201206190954L;
	public String Customername;
	public int CustomerId;
	
}
