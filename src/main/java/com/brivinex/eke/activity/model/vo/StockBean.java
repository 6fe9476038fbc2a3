package com.brivinex.eke.activity.model.vo;

import java.util.List;

/**
 * Plain holder for a stock listing and the time value sent with it; fields stay at Java defaults
 * (0, null) until a setter runs.
 */
public class StockBean{
   /**
    * Kept as a long with no unit or conversion applied here; callers decide what it is measured
    * against.
    */
   private long nowTime;
   /**
    * May be null when nothing has set it, so callers should check before iterating.
    */
   private List<StockVoListEntity> stockVoList;

  
   public void setStockVoList(List<StockVoListEntity> stockVoList) {
    this.stockVoList = stockVoList;
   }
   public void setNowTime(long nowTime) {
    this.nowTime = nowTime;
   }
   public List<StockVoListEntity> getStockVoList() {
    return stockVoList;
   }
   public long getNowTime() {
    return nowTime;
   }

   /**
    * Non-static inner class, so each instance is bound to an enclosing StockBean and cannot be
    * created without one.
    */
   public class StockVoListEntity {
     /**
      * Held as a String rather than a number; any arithmetic on it needs parsing by the caller.
      */
     private String flashsaleStock;
     /**
      * The max and min prices are stored as given; nothing here checks that min is not above max.
      */
     private double maxSkuPrice;
     private double minSkuPrice;
     private Product product;
     /**
      * Kept as text, so its format is whatever the source supplied.
      */
     private String productDiscount;
     private ProductSupplier productSupplier;
     /**
      * Its type is the nested SpStockEntity, which differs from the Stock type held in the stock
      * field.
      */
     private SpStockEntity spStock;
     private Stock stock;
     /**
      * Each entry pairs shop stock for one spec with that spec's details; null until set.
      */
     private List<StockSkuVo> stockSkuVoList;
     private Supplier supplier;
     private String supplyStore;
     /**
	 * @param productSupplier the productSupplier to set
	 */
	public void setProductSupplier(ProductSupplier productSupplier) {
		this.productSupplier = productSupplier;
	}
	/**
	 * @param product the product to set
	 */
	public void setProduct(Product product) {
		this.product = product;
	}
	/**
	 * @param flashsaleStock the flashsaleStock to set
	 */
	public void setFlashsaleStock(String flashsaleStock) {
		this.flashsaleStock = flashsaleStock;
	}
	/**
	 * @param supplyStore the supplyStore to set
	 */
	public void setSupplyStore(String supplyStore) {
		this.supplyStore = supplyStore;
	}
	/**
	 * @param supplier the supplier to set
	 */
	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}
	/**
	 * @param productDiscount the productDiscount to set
	 */
	public void setProductDiscount(String productDiscount) {
		this.productDiscount = productDiscount;
	}
	/**
	 * @param maxSkuPrice the maxSkuPrice to set
	 */
	public void setMaxSkuPrice(double maxSkuPrice) {
		this.maxSkuPrice = maxSkuPrice;
	}
	/**
	 * @param minSkuPrice the minSkuPrice to set
	 */
	public void setMinSkuPrice(double minSkuPrice) {
		this.minSkuPrice = minSkuPrice;
	}
	/**
	 * @param spStock the spStock to set
	 */
	public void setSpStock(SpStockEntity spStock) {
		this.spStock = spStock;
	}
	/**
	 * @param stockSkuVoList the stockSkuVoList to set
	 */
	public void setStockSkuVoList(List<StockSkuVo> stockSkuVoList) {
		this.stockSkuVoList = stockSkuVoList;
	}
	/**
	 * @param stock the stock to set
	 */
	public void setStock(Stock stock) {
		this.stock = stock;
	}
	/**
	 * @return the productSupplier
	 */
	public ProductSupplier getProductSupplier() {
		return productSupplier;
	}
	/**
	 * @return the product
	 */
	public Product getProduct() {
		return product;
	}
	/**
	 * @return the flashsaleStock
	 */
	public String getFlashsaleStock() {
		return flashsaleStock;
	}
	/**
	 * @return the supplyStore
	 */
	public String getSupplyStore() {
		return supplyStore;
	}
	/**
	 * @return the supplier
	 */
	public Supplier getSupplier() {
		return supplier;
	}
	/**
	 * @return the productDiscount
	 */
	public String getProductDiscount() {
		return productDiscount;
	}
	/**
	 * @return the maxSkuPrice
	 */
	public double getMaxSkuPrice() {
		return maxSkuPrice;
	}
	/**
	 * @return the minSkuPrice
	 */
	public double getMinSkuPrice() {
		return minSkuPrice;
	}
	/**
	 * @return the spStock
	 */
	public SpStockEntity getSpStock() {
		return spStock;
	}
	/**
	 * @return the stockSkuVoList
	 */
	public List<StockSkuVo> getStockSkuVoList() {
		return stockSkuVoList;
	}
	/**
	 * @return the stock
	 */
	public Stock getStock() {
		return stock;
	}
	/**
	 * Inner class of an inner class, so an instance needs an enclosing StockVoListEntity and,
	 * through it, a StockBean.
	 */
	public class SpStockEntity {
		 private String categoryId;
		 /**
		  * Unlike most counts here, this one is an int, so it defaults to 0 rather than null when
		  * unset.
		  */
		 private int count;
		 /**
		  * Counts and times in this class are mostly Strings; compare or sum them only after
		  * parsing.
		  */
		 private String favoriteCount;
		 private String gmtCreate;
		 private String gmtUpdate;
		 /**
		  * Primitive int, so an unset id reads as 0 and cannot be told apart from a real 0.
		  */
		 private int id;
		 private String off;
		 private String offTime;
		 private String onlineSellCount;
		 private String ownerId;
		 private String productId;
		 private String productName;
		 private String productPicUrl;
		 private String shoppingCount;
		 private String status;
		 private String statusTime;
		 private String storeTags;
		 private String supplierId;
		 /**
		  * Price held as text, unlike the double prices on the enclosing entity.
		  */
		 private String tagPrice;
		 private String tagsTime;
		 private String type;
		 /**
		 * @param tagsTime the tagsTime to set
		 */
		public void setTagsTime(String tagsTime) {
			this.tagsTime = tagsTime;
		}
		/**
		 * @param supplierId the supplierId to set
		 */
		public void setSupplierId(String supplierId) {
			this.supplierId = supplierId;
		}
		/**
		 * @param storeTags the storeTags to set
		 */
		public void setStoreTags(String storeTags) {
			this.storeTags = storeTags;
		}
		/**
		 * @param onlineSellCount the onlineSellCount to set
		 */
		public void setOnlineSellCount(String onlineSellCount) {
			this.onlineSellCount = onlineSellCount;
		}
		/**
		 * @param productId the productId to set
		 */
		public void setProductId(String productId) {
			this.productId = productId;
		}
		/**
		 * @param count the count to set
		 */
		public void setCount(int count) {
			this.count = count;
		}
		/**
		 * @param tagPrice the tagPrice to set
		 */
		public void setTagPrice(String tagPrice) {
			this.tagPrice = tagPrice;
		}
		/**
		 * @param gmtCreate the gmtCreate to set
		 */
		public void setGmtCreate(String gmtCreate) {
			this.gmtCreate = gmtCreate;
		}
		/**
		 * @param ownerId the ownerId to set
		 */
		public void setOwnerId(String ownerId) {
			this.ownerId = ownerId;
		}
		/**
		 * @param type the type to set
		 */
		public void setType(String type) {
			this.type = type;
		}
		/**
		 * @param off the off to set
		 */
		public void setOff(String off) {
			this.off = off;
		}
		/**
		 * @param productName the productName to set
		 */
		public void setProductName(String productName) {
			this.productName = productName;
		}
		/**
		 * @param shoppingCount the shoppingCount to set
		 */
		public void setShoppingCount(String shoppingCount) {
			this.shoppingCount = shoppingCount;
		}
		/**
		 * @param statusTime the statusTime to set
		 */
		public void setStatusTime(String statusTime) {
			this.statusTime = statusTime;
		}
		/**
		 * @param gmtUpdate the gmtUpdate to set
		 */
		public void setGmtUpdate(String gmtUpdate) {
			this.gmtUpdate = gmtUpdate;
		}
		/**
		 * @param productPicUrl the productPicUrl to set
		 */
		public void setProductPicUrl(String productPicUrl) {
			this.productPicUrl = productPicUrl;
		}
		/**
		 * @param offTime the offTime to set
		 */
		public void setOffTime(String offTime) {
			this.offTime = offTime;
		}
		/**
		 * @param id the id to set
		 */
		public void setId(int id) {
			this.id = id;
		}
		/**
		 * @param categoryId the categoryId to set
		 */
		public void setCategoryId(String categoryId) {
			this.categoryId = categoryId;
		}
		/**
		 * @param status the status to set
		 */
		public void setStatus(String status) {
			this.status = status;
		}
		/**
		 * @param favoriteCount the favoriteCount to set
		 */
		public void setFavoriteCount(String favoriteCount) {
			this.favoriteCount = favoriteCount;
		}
		/**
		 * @return the tagsTime
		 */
		public String getTagsTime() {
			return tagsTime;
		}
		/**
		 * @return the supplierId
		 */
		public String getSupplierId() {
			return supplierId;
		}
		/**
		 * @return the storeTags
		 */
		public String getStoreTags() {
			return storeTags;
		}
		/**
		 * @return the onlineSellCount
		 */
		public String getOnlineSellCount() {
			return onlineSellCount;
		}
		/**
		 * @return the productId
		 */
		public String getProductId() {
			return productId;
		}
		/**
		 * @return the count
		 */
		public int getCount() {
			return count;
		}
		/**
		 * @return the tagPrice
		 */
		public String getTagPrice() {
			return tagPrice;
		}
		/**
		 * @return the gmtCreate
		 */
		public String getGmtCreate() {
			return gmtCreate;
		}
		/**
		 * @return the ownerId
		 */
		public String getOwnerId() {
			return ownerId;
		}
		/**
		 * @return the type
		 */
		public String getType() {
			return type;
		}
		/**
		 * @return the off
		 */
		public String getOff() {
			return off;
		}
		/**
		 * @return the productName
		 */
		public String getProductName() {
			return productName;
		}
		/**
		 * @return the shoppingCount
		 */
		public String getShoppingCount() {
			return shoppingCount;
		}
		/**
		 * @return the statusTime
		 */
		public String getStatusTime() {
			return statusTime;
		}
		/**
		 * @return the gmtUpdate
		 */
		public String getGmtUpdate() {
			return gmtUpdate;
		}
		/**
		 * @return the productPicUrl
		 */
		public String getProductPicUrl() {
			return productPicUrl;
		}
		/**
		 * @return the offTime
		 */
		public String getOffTime() {
			return offTime;
		}
		/**
		 * @return the id
		 */
		public int getId() {
			return id;
		}
		/**
		 * @return the categoryId
		 */
		public String getCategoryId() {
			return categoryId;
		}
		/**
		 * @return the status
		 */
		public String getStatus() {
			return status;
		}
		/**
		 * @return the favoriteCount
		 */
		public String getFavoriteCount() {
			return favoriteCount;
		}
		 
	 }
    
   }
}
