/*
 * Serializable user record with ids, user type, admin flag, duty, phone and password.
 */
package com.peltera.wqt.model;

import java.io.Serializable;

/**
 * 用户模型类
 */
public final class Model_user implements Serializable{

	private static final long serialVersionUID = 201206181427L;
	public int UserId;
	public String UserName;
	public int AccountID;
	public int UserType;
	public int DepartmentId;
	public boolean IsAdmin;
	public String duty;
	public String phone;
	public String passWord;
	
	@Override
	public String toString() {
		// The output leaves out passWord and DepartmentId.
		return "UserModel [UserId=" + UserId + ", UserName=" + UserName
				+ ", phone=" + phone + ", duty=" + duty+ ", AccountID=" + AccountID+ ", UserType=" + UserType
				+ ", IsAdmin=" + IsAdmin + "]";
	}
	
}
