/*
 * Serializable record of one stock item, new or used, as listed for an owner. It covers identity,
 * sales and favorite counts, prices, shelf state for the main channel and the mini-program,
 * grouping tags, timestamps and vehicle specification fields. There is no logic beyond getters and
 * setters, so the value rules live in the field comments and in the code that fills it. Primitive
 * fields default to 0 and boxed fields to null. An unfilled object therefore reads as status
 * usable, no ABS and not approved, because 0 is a listed value for status, abs and auditing.
 */
package com.brivinex.eke.activity.model.vo;

import java.io.Serializable;

public class ActivityStock implements Serializable {
  private Long id; // 库存品ID
  /**
   * As an int, type reads 0 when never set, which is neither 1 nor 2.
   */
  private int type; // 1,新车，2二手车
  private Long ownerId; // 所属ID
  private Long productId; // 商品EKE-code,新车ekcode
  private Long categoryId; // 品类ID
  private Long supplierId; // 商品所属的供应商ID

  /**
   * Counts are boxed Long values, so code that sums or compares them must handle null separately
   * from zero.
   */
  private Long count; // 成交量，展示的值
  private Long orderCompleteCount; // 已完成订单量
  private Long favoriteCount; // 收藏数
  /**
   * status is an int whose default 0 is the usable state, so a record with no status set looks
   * active.
   */
  private int status; // 0,可用； 1,未生效，2已失效
  /**
   * tagPrice and marketPrice are float, while minPrice further down is a nullable Long. Prices
   * from these fields differ in precision and in whether they can be missing.
   */
  private float tagPrice; // 商品的标签价
  private float marketPrice; // 零售价

  private String productNick;
  private String productName; // 商品名称
  private String productPicUrl; // 商品图片url
  /**
   * gmtCreate and gmtUpdate are boxed Long values and stay null until set.
   */
  private Long gmtCreate;
  private Long gmtUpdate;
  /**
   * off and miniappOff are separate flags, one an int and one a Byte, so the two channels can hold
   * different shelf states. offTime and miniappOffTime record their times separately.
   */
  private int off; // 上下架状态
  private Long offTime; // 最后一次下架的时间
  /**
   * storeTags holds all custom group tags in one String, and tagsTime is kept alongside it;
   * neither is updated by the other's setter.
   */
  private String storeTags; // 自定义分组标签
  private Long tagsTime; // 分组标签修改时间
  private Long shoppingCount; // 进购数量
  private Long statusTime;// 当前的状态持续时间(未生效的时候特有现用)

  private Long onlineSellCount;// 在线销售量（新车显示）
  private Long distSellCount;// 分销销售量
  /**
   * sourceType and miniappOff are Byte, so their codes must fit in -128 to 127.
   */
  private Byte sourceType;// 商品来源标识
  private Byte miniappOff;// 小程序上下架状态
  private Long miniappOffTime;// 小程序下架时间
  private Long minPrice;// 底价

  /**
   * 0 is the unset default and is none of the three listed codes.
   */
  private int stockType;//1-创新融合自定义分组,2-爆款,3-冷门
  /**
   * Length, width and height share one String, so any split into three numbers happens outside
   * this class.
   */
  private String lwh;//车长宽高
  /**
   * curbWeight and displacement are primitive floats, so an unknown value reads as 0 and cannot be
   * told apart from a real 0.
   */
  private float curbWeight;//整车质量
  private float displacement;//排量
  /**
   * maxPower, maxTorque, shiftForm, fuelSupplyForm and brakeMode are free text with no checks or
   * units enforced.
   */
  private String maxPower;//最大功率
  private String maxTorque;//最大扭矩
  private String shiftForm;//变速箱
  private String fuelSupplyForm;//燃油供给形式
  private String brakeMode;//刹车系统
  /**
   * abs defaults to 0, the "no ABS" code, when never set.
   */
  private int abs;//是否有ABS,1-有,0-没有
  private String bz;
  private Long listedTime;//终端用户预售时的上市时间
  /**
   * The modelType codes mix digits and letters, so it stays a String; compare with equals rather
   * than parsing it as a number.
   */
  private String modelType;//车型：（1、轻便摩托车                    2、论述摩托车    4、论述电动摩托车    6、两轮摩托车                      A、微型汽车    B、小型汽车    C、大型汽车    N、无轨电车    O、有轨电车    Q、摩托车    T、三轮汽车    Y、挂车    Z、其他汽车）
  /**
   * The default 0 here means not approved, so a freshly built object reads as unapproved.
   */
  private int auditing;//新车是否审批通过 1-通过 0-未通过

  /**
   * Accessors below read and write fields directly with no checks, and setters accept null for
   * every boxed field.
   */
  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public Long getOwnerId() {
    return ownerId;
  }

  public void setOwnerId(Long ownerId) {
    this.ownerId = ownerId;
  }

  public Long getProductId() {
    return productId;
  }

  public void setProductId(Long productId) {
    this.productId = productId;
  }

  public Long getCategoryId() {
    return categoryId;
  }

  public void setCategoryId(Long categoryId) {
    this.categoryId = categoryId;
  }

  public Long getSupplierId() {
    return supplierId;
  }

  public void setSupplierId(Long supplierId) {
    this.supplierId = supplierId;
  }

  public Long getCount() {
    return count;
  }

  public void setCount(Long count) {
    this.count = count;
  }

  public Long getOrderCompleteCount() {
    return orderCompleteCount;
  }

  public void setOrderCompleteCount(Long orderCompleteCount) {
    this.orderCompleteCount = orderCompleteCount;
  }

  public Long getFavoriteCount() {
    return favoriteCount;
  }

  public void setFavoriteCount(Long favoriteCount) {
    this.favoriteCount = favoriteCount;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public float getTagPrice() {
    return tagPrice;
  }

  public void setTagPrice(float tagPrice) {
    this.tagPrice = tagPrice;
  }

  public float getMarketPrice() {
    return marketPrice;
  }

  public void setMarketPrice(float marketPrice) {
    this.marketPrice = marketPrice;
  }

  public String getProductName() {
    return productName;
  }

  public void setProductName(String productName) {
    this.productName = productName;
  }

  public String getProductPicUrl() {
    return productPicUrl;
  }

  public void setProductPicUrl(String productPicUrl) {
    this.productPicUrl = productPicUrl;
  }

  public Long getGmtCreate() {
    return gmtCreate;
  }

  public void setGmtCreate(Long gmtCreate) {
    this.gmtCreate = gmtCreate;
  }

  public Long getGmtUpdate() {
    return gmtUpdate;
  }

  public void setGmtUpdate(Long gmtUpdate) {
    this.gmtUpdate = gmtUpdate;
  }

  public int getOff() {
    return off;
  }

  public void setOff(int off) {
    this.off = off;
  }

  public Long getOffTime() {
    return offTime;
  }

  public void setOffTime(Long offTime) {
    this.offTime = offTime;
  }

  public Long getShoppingCount() {
    return shoppingCount;
  }

  public void setShoppingCount(Long shoppingCount) {
    this.shoppingCount = shoppingCount;
  }

  public Long getStatusTime() {
    return statusTime;
  }

  public void setStatusTime(Long statusTime) {
    this.statusTime = statusTime;
  }

  public String getStoreTags() {
    return storeTags;
  }

  public void setStoreTags(String storeTags) {
    this.storeTags = storeTags;
  }

  public Long getTagsTime() {
    return tagsTime;
  }

  public void setTagsTime(Long tagsTime) {
    this.tagsTime = tagsTime;
  }

  public Long getOnlineSellCount() {
    return onlineSellCount;
  }

  public void setOnlineSellCount(Long onlineSellCount) {
    this.onlineSellCount = onlineSellCount;
  }

  public Long getDistSellCount() {
    return distSellCount;
  }

  public void setDistSellCount(Long distSellCount) {
    this.distSellCount = distSellCount;
  }

  public Byte getSourceType() {
    return sourceType;
  }

  public void setSourceType(Byte sourceType) {
    this.sourceType = sourceType;
  }

    public Byte getMiniappOff() {
        return miniappOff;
    }

    public void setMiniappOff(Byte miniappOff) {
        this.miniappOff = miniappOff;
    }

    public Long getMiniappOffTime() {
        return miniappOffTime;
    }

    public void setMiniappOffTime(Long miniappOffTime) {
        this.miniappOffTime = miniappOffTime;
    }

	public Long getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(Long minPrice) {
		this.minPrice = minPrice;
	}

	public int getStockType() {
		return stockType;
	}

	public void setStockType(int stockType) {
		this.stockType = stockType;
	}

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	public String getProductNick() {
		return productNick;
	}

	public void setProductNick(String productNick) {
		this.productNick = productNick;
	}

	public Long getListedTime() {
		return listedTime;
	}

	public void setListedTime(Long listedTime) {
		this.listedTime = listedTime;
	}

	public String getLwh() {
		return lwh;
	}

	public void setLwh(String lwh) {
		this.lwh = lwh;
	}

	public float getCurbWeight() {
		return curbWeight;
	}

	public void setCurbWeight(float curbWeight) {
		this.curbWeight = curbWeight;
	}

	public float getDisplacement() {
		return displacement;
	}

	public void setDisplacement(float displacement) {
		this.displacement = displacement;
	}

	public String getMaxPower() {
		return maxPower;
	}

	public void setMaxPower(String maxPower) {
		this.maxPower = maxPower;
	}

	public String getMaxTorque() {
		return maxTorque;
	}

	public void setMaxTorque(String maxTorque) {
		this.maxTorque = maxTorque;
	}

	public String getShiftForm() {
		return shiftForm;
	}

	public void setShiftForm(String shiftForm) {
		this.shiftForm = shiftForm;
	}

	public String getFuelSupplyForm() {
		return fuelSupplyForm;
	}

	public void setFuelSupplyForm(String fuelSupplyForm) {
		this.fuelSupplyForm = fuelSupplyForm;
	}

	public String getBrakeMode() {
		return brakeMode;
	}

	public void setBrakeMode(String brakeMode) {
		this.brakeMode = brakeMode;
	}

	public int getAbs() {
		return abs;
	}

	public void setAbs(int abs) {
		this.abs = abs;
	}

	public String getBz() {
		return bz;
	}

	public void setBz(String bz) {
		this.bz = bz;
	}

	public int getAuditing() {
		return auditing;
	}

	public void setAuditing(int auditing) {
		this.auditing = auditing;
	}
}
