/*
 * Describes one extra customer property: its id, name and type, whether it is required, and
 * whether sales may edit it, plus its allowed values both as a raw string and as a
 * PropertyValueBean list. The required and salesEditable flags are ints using 0 and 1 rather than
 * booleans, and no value is range-checked.
 */
package com.brivinex.eke.activity.model.vo;

import java.util.List;

public class CustomerExtraPropertyVo {

	private int id;
	private String propertyName;//属性名
	private int propertyType;//属性类型 1 文本 2 选项
	private int required;//是否必选 0 否 1 是
	private int salesEditable;//销售是否可编辑 0 否 1 是
	/**
	 * propertyValueSet and propertyValue are separate fields, and nothing here parses one into the
	 * other, so they stay in step only if callers set both.
	 */
	private String propertyValueSet;
	private List<PropertyValueBean> propertyValue;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getPropertyType() {
		return propertyType;
	}
	public void setPropertyType(int propertyType) {
		this.propertyType = propertyType;
	}
	public int getRequired() {
		return required;
	}
	public void setRequired(int required) {
		this.required = required;
	}
	public int getSalesEditable() {
		return salesEditable;
	}
	public void setSalesEditable(int salesEditable) {
		this.salesEditable = salesEditable;
	}
	public String getPropertyName() {
		return propertyName;
	}
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
	public String getPropertyValueSet() {
		return propertyValueSet;
	}
	public void setPropertyValueSet(String propertyValueSet) {
		this.propertyValueSet = propertyValueSet;
	}
	public List<PropertyValueBean> getPropertyValue() {
		return propertyValue;
	}
	public void setPropertyValue(List<PropertyValueBean> propertyValue) {
		this.propertyValue = propertyValue;
	}

	
	
	
	
	
}
