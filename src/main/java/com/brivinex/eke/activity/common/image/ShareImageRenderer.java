/*
 * Renders a product share picture and saves it as a JPEG. The product photo is decoded at a
 * reduced size, then two bands are drawn beneath it. The first band holds the banner, product name
 * and price or price range; the second holds the store logo, store name and address. The
 * constructor only stores its inputs and works out the decode bounds. saveShareImage is the entry
 * point: it decodes, calls drawShareImage, writes the file under EkeAppConstants.shareDir, and
 * returns its path or null. Colours, spacing and band height all come from the context's
 * resources.
 */
package com.brivinex.eke.activity.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.brivinex.eke.activity.app.EkeAppConstants;
import com.brivinex.eke.activity.common.util.CommonUtils;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.SalesBean;
import com.brivinex.eke.activity.model.vo.Store;
import com.fennonix.lib.manager.common.utils.ImageCompressor;
import com.cyvemex.activity.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareImageRenderer {
	private Context context;
	private Bitmap storeLogo;
	private SalesBean salesBean;
	private ProductSkuListPack productPack;
	private String productImagePath;
	private Bitmap banner;
	private int width;
	private int height;
	/**
	 * Height of each footer band, in pixels, read from a dimension resource in the constructor.
	 */
	private int bottomBarHeight;
	
	private static final int DEFAULT_WIDTH = 720;
	private static final int DEFAULT_HEIGHT = 1280;
	
	public ShareImageRenderer(Context context, String productImagePath, ProductSkuListPack productPack, Bitmap banner, SalesBean sales, Bitmap logo){
		this.context = context;
		this.width = DEFAULT_WIDTH;
		// Both bounds derive from DEFAULT_WIDTH: 720 + 720 / 9 = 720 + 80 = 800 with integer
		// division, giving a decode target of 720 by 800.
		this.height = DEFAULT_WIDTH + DEFAULT_WIDTH / 9;
		this.productImagePath = productImagePath;
		this.productPack = productPack;
		this.banner = banner;
		this.salesBean = sales;
		this.storeLogo = logo;
		
		// Reads resources here, so the context must be non-null when the renderer is constructed.
		this.bottomBarHeight = context.getResources().getDimensionPixelSize(R.dimen.normal_image_height);
	}
	
	public String saveShareImage(){
		String filePath = null;
		// A null result from the sampled decode skips drawing and writing entirely, and the method
		// returns null.
		Bitmap original = ImageCompressor.decodeFileSampled(productImagePath, width, height);
		Bitmap bitmap = null;
		if (original != null) {
			bitmap = drawShareImage(original);
			// The name comes from the current time in milliseconds and is joined to shareDir by
			// plain concatenation, so shareDir must already end with a path separator.
			filePath = EkeAppConstants.shareDir + System.currentTimeMillis() + ".jpg";
			File file = new File(filePath);
			try {
				FileOutputStream fos = new FileOutputStream(file);
				boolean compressed;
				try {
					// Quality 100 is the highest JPEG quality; the finally block closes the stream
					// whether compress returns or throws.
					compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				} finally {
					fos.close();
				}
				// Only a true result returns the path. A false result or a caught I/O exception
				// falls through to recycling both bitmaps and returning null.
				if(compressed){
					return filePath;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			original.recycle();
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
		return null;
	}
	
	/**
	 * Output size is the photo's size plus two band heights. A 720x800 photo with a 100 px band
	 * gives a 720x1000 bitmap. banner, storeLogo, productPack and salesBean.getStore() are
	 * dereferenced without checks, so all must be non-null.
	 */
	private Bitmap drawShareImage(Bitmap original){
		int w = original.getWidth();
		int h = original.getHeight();
		
		int space = context.getResources().getDimensionPixelSize(R.dimen.medium_large_space_size);
		Bitmap bitmap = Bitmap.createBitmap(w, h + bottomBarHeight * 2, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		
		Paint paint = new Paint();
		paint.setDither(true);
		paint.setFilterBitmap(true);
		
		canvas.drawBitmap(original, 0, 0, paint);
		
		Paint drawPaint = new Paint();
		drawPaint.setColor(context.getResources().getColor(R.color.share_goods_info_bg));
		Rect src = new Rect();
		src.set(0, h, w , h + bottomBarHeight);
		canvas.drawRect(src, drawPaint);
		
		// Centres the banner vertically in the first band. With h = 800, band = 100 and a banner
		// 60 px high, top = 800 + (100 - 60) / 2 = 820.
		int top = src.top + ((src.height() - banner.getHeight()) / 2);
		int left = space;
		
		Paint paint2 = new Paint();
		paint2.setDither(true);
		paint2.setFilterBitmap(true);
		canvas.drawBitmap(banner, left, top, paint2);
		
		// Moves the text baseline down by twice the spacing and starts text just right of the
		// banner. With space = 10, the product name baseline is 840 and the price baseline 860.
		top += (space << 1);
		left = left + banner.getWidth();
		
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		textPaint.setTextSize(22.0f);
		textPaint.setColor(context.getResources().getColor(R.color.black_text_color));
		// String.valueOf turns a null product name into the text "null" rather than throwing.
		canvas.drawText(String.valueOf(productPack.getStock().getProductName()), left, top, textPaint);
		top += (space << 1);
		
		Paint pricePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		pricePaint.setTextSize(22.0f);
		pricePaint.setColor(context.getResources().getColor(R.color.share_goods_price_color));
		
		StringBuilder priceText = new StringBuilder();
		priceText.append(CommonUtils.formatYuanValue(productPack.getMinSkuPrice()));
		// A single price is shown when min and max are equal; otherwise "min ~ max" is drawn.
		if (productPack.getMinSkuPrice() != productPack.getMaxSkuPrice()) {
			priceText.append(" ~ ").append(CommonUtils.formatYuanValue(productPack.getMaxSkuPrice()));
		}
		canvas.drawText(priceText.toString(), left, top, pricePaint);
		
		Paint drawPaint2 = new Paint();
		drawPaint2.setColor(context.getResources().getColor(R.color.share_goods_store_info_bg));
		Rect src2 = new Rect();
		// The second band rectangle runs 2 * space past the bitmap's bottom edge, and the canvas
		// clips that extra part.
		src2.set(0, h + bottomBarHeight, w , h + bottomBarHeight * 2 + (space << 1));
		canvas.drawRect(src2, drawPaint2);
		Paint logoPaint = new Paint();
		logoPaint.setDither(true);
		logoPaint.setFilterBitmap(true);
		// Logo y = (band + 2 * space - logoH) / 2 + h + band - space, which centres the logo in
		// the visible band. With h = 800, band = 100, space = 10 and logo 60: (120 - 60) / 2 + 900
		// - 10 = 920.
		canvas.drawBitmap(storeLogo, space << 1, ((src2.height() - storeLogo.getHeight()) / 2) + (h + bottomBarHeight) - space, logoPaint);
		top = src2.top + (space << 1);
		
		Paint storeNamePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		storeNamePaint.setTextSize(20.0f);
		storeNamePaint.setColor(context.getResources().getColor(R.color.black_text_color));
		// Store name uses the same left edge as the product text, so it lines up after the banner
		// width.
		canvas.drawText(salesBean.getStore().getName(), left, top, storeNamePaint);
		
		top += (space << 1);
		
		Paint addressPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		addressPaint.setTextSize(18.0f);
		addressPaint.setColor(context.getResources().getColor(R.color.grey_text));
		
		StringBuilder addressText = new StringBuilder();
		// An empty address is rebuilt from province, city, district and detail joined with no
		// separator; StringBuilder writes any null part as "null".
		if(TextUtils.isEmpty(salesBean.getStore().getAddress())){
			Store store = salesBean.getStore();
			addressText.append(store.getProvince()).append(store.getCity()).append(store.getDistrict()).append(store.getDetail());
		}else{
			addressText.append(salesBean.getStore().getAddress());
		}
		
		canvas.drawText(addressText.toString(), left, top, addressPaint);
		
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		
		return bitmap;
	}
}
