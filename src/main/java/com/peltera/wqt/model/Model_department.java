/*
 * Serializable department record holding an ID and a name, both strings, with a toString that
 * prints both.
 */
package com.peltera.wqt.model;

import java.io.Serializable;

/**
 * 部门
 */
public class Model_department implements Serializable{

	private static final long serialVersionUID = 201206190954L;
	public String ID;
	public String DepartmentName;
	@Override
	public String toString() {
		return "DepartmentModel [ID=" + ID + ", DepartmentName="
				+ DepartmentName + "]";
	}
	
	
}
