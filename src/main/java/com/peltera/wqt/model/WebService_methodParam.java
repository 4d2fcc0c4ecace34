/*
 * Holds one named argument for a web service method call: a property name and a value of any
 * Object type.
 */
package com.peltera.wqt.model;

/**
 * 用于访问webservice中的方法参数
 */
public class WebService_methodParam {
	/** 属性名称 */
	public String property;
	/** 属性值 */
	public Object value;
	
	public WebService_methodParam(String property, Object value) {
		super();
		this.property = property;
		this.value = value;
	}
}
