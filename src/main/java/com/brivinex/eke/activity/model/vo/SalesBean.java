/*
 * Bundles a SalesAutoReplyInfo, a Sales, a Store and a StoreSales, a nested PayStatus, a list of
 * PrivilegeMenuItem, a BossInfo, a list of MsgGroupBean, a loginSalesId and a dimission value.
 * Every accessor is a plain field read or write. Object and list fields stay null until set, while
 * loginSalesId and dimission start at 0.
 */
package com.brivinex.eke.activity.model.vo;

import java.util.List;

public class SalesBean {

    /**
     * salesAutoReply : {"content":"你好","appear":0}
     * storeSales : {}
     * sales : {}
     * store : {}
     * privileges : []
     */

	/**
	 * SalesAutoReplyInfo
	 */
	private SalesAutoReplyInfo salesAutoReply;

	/**
	 * StoreSales
	 */
	private StoreSales storeSales;

	/**
	 * Sales
	 */
	private Sales sales;

	/**
	 * Store
	 */
	private Store store;

	/**
	 * Null until setPayStatus is called, so a caller reading getPayStatus().getWechatStatus() must
	 * check for null first.
	 */
	private PayStatus payStatus;

	/**
	 * A non-static inner class, so each PayStatus needs an enclosing SalesBean and keeps a hidden
	 * reference to it. Outside SalesBean it is created as bean.new PayStatus().
	 */
	public class PayStatus {
		/**
		 * 微信是否开启赊购：0-关闭，1-开启
		 */
		private short wechatStatus;
		/**
		 * 支付宝是否开启赊购：0-关闭，1-开启
		 */
		private short alipayStatus;
		/**
		 * 余额支付是否开启赊购：0-关闭，1-开启
		 */
		private short balanceStatus;

		public short getWechatStatus() {
			return wechatStatus;
		}

		public void setWechatStatus(short wechatStatus) {
			this.wechatStatus = wechatStatus;
		}

		public short getAlipayStatus() {
			return alipayStatus;
		}

		public void setAlipayStatus(short alipayStatus) {
			this.alipayStatus = alipayStatus;
		}

		public short getBalanceStatus() {
			return balanceStatus;
		}

		public void setBalanceStatus(short balanceStatus) {
			this.balanceStatus = balanceStatus;
		}
	}

	/**
	 * List<PrivilegeMenuItem>
	 */
	private List<PrivilegeMenuItem> privileges;
	
	/**
	 * 销售在线的id
	 */
	private long loginSalesId;
	
	/**
	 * 老板信息
	 */
	private BossInfo boss;

	/**
	 * 列表
	 */
	private List<MsgGroupBean> msgGroup;

	/**
	 * 是否离职：0：在职，1：离职
	 */
	private int dimission;

	public void setStore(Store store)
	{
		this.store = store;
	}
	public void setSales(Sales sales)
	{
		this.sales = sales;
	}
	public void setStoreSales(StoreSales storeSales)
	{
		this.storeSales = storeSales;
	}

	public Store getStore()
	{
		return this.store;
	}
	public Sales getSales()
	{
		return this.sales;
	}
	public StoreSales getStoreSales()
	{
		return this.storeSales;
	}
	/**
	 * Returns the stored list itself, so a caller's changes show up here; it is null when never
	 * set.
	 */
	public List<PrivilegeMenuItem> getPrivileges()
	{
		return this.privileges;
	}
	public void setPrivileges(List<PrivilegeMenuItem> privileges)
	{
		this.privileges = privileges;
	}
	public SalesAutoReplyInfo getSalesAutoReply()
	{
		return salesAutoReply;
	}
	public void setSalesAutoReply(SalesAutoReplyInfo salesAutoReply)
	{
		this.salesAutoReply = salesAutoReply;
	}

	public PayStatus getPayStatus()
	{
		return this.payStatus;
	}
	public void setPayStatus(PayStatus payStatus)
	{
		this.payStatus = payStatus;
	}

	/**
	 * Primitive long, so an unset login id reads as 0.
	 */
	public long getLoginSalesId() {
		return loginSalesId;
	}

	public void setLoginSalesId(long loginSalesId) {
		this.loginSalesId = loginSalesId;
	}

	public BossInfo getBoss() {
		return boss;
	}

	public void setBoss(BossInfo boss) {
		this.boss = boss;
	}

	public List<MsgGroupBean> getMsgGroup() {
		return msgGroup;
	}

	public void setMsgGroup(List<MsgGroupBean> msgGroup) {
		this.msgGroup = msgGroup;
	}

	public int getDimission() {
		return dimission;
	}

	public void setDimission(int dimission) {
		this.dimission = dimission;
	}
}
