package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

/**
 * 设计师大咖秀标签数据bean
 */
public class DesignImageTag implements Serializable {

	private static final long serialVersionUID = -6962145779969243935L;

	/**
	 * 标签说明
	 */
	public String desc;
	
	/**
	 * 标签坐标点
	 */
	public double x;

	public double y;

	public double w;

	public double h;
	
	/**
	 * 标签类型 
	 *  1:车 2:生活 3:电器
     */
	public int type;
	
	/**
	 * 标签价格
	 */
	public float tagPrice;
	
	/**
	 * 车 品牌id
	 */
	public String stockId;


}
