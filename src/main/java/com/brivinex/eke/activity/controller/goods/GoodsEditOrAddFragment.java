/*
 * Drives one screen that either creates a new store stock item or edits an existing one, chosen by
 * the launching intent's action. In edit mode the setup is chained through HTTP events:
 * loadCategory asks for the category, its reply calls loadDefaultNorms, and the norms reply posts
 * MSG_LOAD_NORMS to UiHandler, which runs fillEditData to build the form from editPack.
 * Specification rows are RawGoodsSpecificationEditorView children of specificationContainer, each
 * editing the same SpecificationSku object that skuList holds, and they call back here for scans,
 * deletes and norm changes. Pictures go through ImageUploadTask and ImageUploadCallback, which
 * record remote URLs in uploadedUrls and mark items uploaded. The confirm button turns the form
 * into request parameters through submitGoods or updateStockPictures, and
 * onReceiveHttpResponseEvent closes dialogs and finishes with a result on success.
 */
package com.brivinex.eke.activity.controller.goods;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.adapter.ImageUploadAdapter;
import com.brivinex.eke.activity.app.GuideAppLike;
import com.brivinex.eke.activity.common.util.FileUtils;
import com.brivinex.eke.activity.common.util.QiniuTokenApi;
import com.brivinex.eke.activity.controller.ImageChooserActivity;
import com.brivinex.eke.activity.controller.ImagePagerActivity;
import com.brivinex.eke.activity.controller.ZxingCaptureActivity;
import com.brivinex.eke.activity.http.GoodsHttpAction;
import com.brivinex.eke.activity.model.vo.Category;
import com.brivinex.eke.activity.model.vo.ImageItem;
import com.brivinex.eke.activity.model.vo.ProductNormalInfo;
import com.brivinex.eke.activity.model.vo.ProductSku;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.ProductSupplier;
import com.brivinex.eke.activity.model.vo.SpecificationSku;
import com.brivinex.eke.activity.model.vo.Stock;
import com.brivinex.eke.activity.model.vo.StockSku;
import com.brivinex.eke.activity.model.vo.StockSkuVo;
import com.brivinex.eke.activity.view.fragment.NpcBaseTitleHttpEventDispatchFragment;
import com.brivinex.eke.activity.view.widget.RawGoodsSpecificationEditorView;
import com.cyvemex.activity.R;
import com.fennonix.lib.manager.app.AppLike;
import com.fennonix.lib.manager.common.upload.UploadCallback;
import com.fennonix.lib.manager.common.utils.ImageCompressor;
import com.fennonix.lib.manager.common.utils.LogUtils;
import com.fennonix.lib.manager.common.utils.PreferenceUtils;
import com.fennonix.lib.manager.common.utils.ToastUtils;
import com.fennonix.lib.manager.mq.EventStatusEnum;
import com.fennonix.lib.manager.mq.HttpResponseEventMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoodsEditOrAddFragment extends NpcBaseTitleHttpEventDispatchFragment<GuideAppLike> implements RawGoodsSpecificationEditorView.SpecificationEditorCallback {
    private static final String TAG = GoodsEditOrAddFragment.class.getSimpleName();
    /**
     * Message codes for UiHandler: DONE is 0, RETRY 1, ERROR 2 and REFRESH 3. The first three only
     * redraw the image grid.
     */
    private static final int MSG_UPLOAD_DONE = 0;
    private static final int MSG_UPLOAD_RETRY = MSG_UPLOAD_DONE + 1;// 重传
    private static final int MSG_UPLOAD_ERROR = MSG_UPLOAD_RETRY + 1;// 异常
    private static final int MSG_REFRESH = MSG_UPLOAD_ERROR + 1;// 刷新
    /**
     * MSG_RESERVED_5 is REFRESH plus two, so 5, which makes MSG_LOAD_NORMS 6. Of these two,
     * UiHandler handles only LOAD_NORMS, and it runs fillEditData.
     */
    private static final int MSG_RESERVED_5 = MSG_REFRESH + 2;
    private static final int MSG_LOAD_NORMS = MSG_RESERVED_5 + 1;
    /**
     * Lowest accepted price. validateSkus and submitGoods reject any SKU price or tag price below
     * it, so 0.005 fails and 0.01 passes.
     */
    private static final float MIN_PRICE = 0.01f;
    // 编辑页数据
    private ProductSkuListPack editPack;
    /**
     * Kept from initViews so that rows added later by onClick and fillEditData can be inflated
     * into specificationContainer.
     */
    private LayoutInflater inflater;
    /**
     * Created in initViews. Upload callbacks and the norms reply post to it, and it runs the
     * matching work on its thread.
     */
    private UiHandler uiHandler;
    /**
     * True only for the insert action. Any other action, including the edit one, leaves it false.
     */
    private boolean isAddMode;
    /**
     * One entry per specification row. Each row edits the same SpecificationSku instance that is
     * held here, so rows and list match only while both are changed together, as onClick,
     * fillEditData, resetForm and the delete runnable do.
     */
    private List<SpecificationSku> skuList = new ArrayList<>();
    //图片上传
    private ImageCompressor imageUploader;
    /**
     * Selected pictures in display order. The chooser is asked only for the free slots out of
     * five, and updateImageGrid hides the add button once five are shown.
     */
    private List<ImageItem> imageItems = new ArrayList<>(5);
    private ImageUploadAdapter imageAdapter;
    //输入框对象
    private EditText nameEt;
    private TextView typeTv;
    private EditText originalPriceEt;
    //空库存的字段
    private TextView nowPriceTv;
    private EditText nowPriceEt;
    private TextView stockTv;
    private EditText stockEt;
    /**
     * Category returned by GET_CATEGORY_BY_ID in edit mode. fillEditData consumes it and sets it
     * back to null, and the retry click uses null to decide between reloading the category and
     * reloading only the norms.
     */
    private Category category;
    private Resources resources;
    private TextView addSpecificationBtn;
    private GridView imageGridView;
    private ImageView addImageView;
    private View emptyContainer;
    private View contentScrollView;
    private LinearLayout specificationContainer;
    /**
     * Field that the next scan result, under request code 3, is written into.
     */
    private EditText scanTargetEt;
    private MaterialDialog loadingDialog;
    /**
     * Set by validateSkus. It is false when the check failed on a price below MIN_PRICE and true
     * when it failed on a missing color or size, which picks the toast that submitGoods shows.
     */
    private boolean priceValid = false;//是否价格大于0.01f
    //容器对象
    private RawGoodsSpecificationEditorView pendingSpecView;
    private MaterialDialog deleteDialog;
    private HorizontalScrollView imageScrollView;
    /**
     * Positions in normInfos of the first and second norm. They default to 0 and 1 and are updated
     * from the supplier ids in fillEditData or from row callbacks through onNormsChanged.
     */
    private int norms1Index = 0;             // 规格1下标
    private int norms2Index = 1;             // 规格2下标
    private int imageItemSize = 0;           // 每个GridView Item的width
    private int imageSpacing = 0;           // 每个GridView Item的水平方向空间
    /**
     * Maps each image's local url to its remote url once the upload is done. Preview images loaded
     * for editing map to themselves. It is a concurrent map because upload callbacks, which may
     * run off the main thread, write to it.
     */
    private ConcurrentHashMap<String, String> uploadedUrls = new ConcurrentHashMap<>(5);
    /**
     * Norm definitions for the current category. The same list object is handed to every
     * specification row and is refilled from the server reply or from normsCache.
     */
    private List<ProductNormalInfo> normInfos = new ArrayList<>(8);
    /**
     * Gates the add-specification button. It is false while the norms for the chosen category are
     * being fetched or after resetForm.
     */
    private volatile boolean normsLoaded = false;
    /**
     * Norm lists keyed by category id, so choosing a category whose norms were already fetched
     * skips the request.
     */
    private SparseArray<List<ProductNormalInfo>> normsCache = new SparseArray<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The mode comes from the intent action, and edit mode also takes editPack from the "data"
        // extra when it is present. An unknown action ends up as edit mode with a null editPack,
        // which leaves initData without a request to start.
        Intent intent = getActivity().getIntent();
        String action = intent.getAction();
        if ("android.intent.eke.action.EDIT_GOODS".equals(action)) {
            isAddMode = false;
            if (intent.hasExtra("data")) {
                editPack = (ProductSkuListPack) intent.getSerializableExtra("data");
            }
        } else if ("android.intent.eke.action.INSERT_GOODS".equals(action)) {
            isAddMode = true;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void  initViews(LayoutInflater inflater) {
        emptyContainer =findView(R.id.goods_empty_container);
        // The empty container also works as a retry button, handled in onClick.
        emptyContainer.setOnClickListener(this);
        contentScrollView =findView(R.id.content_sv);
        specificationContainer = (LinearLayout) findView(R.id.content_ll);

        this.inflater = inflater;

        addSpecificationBtn = (TextView)findView(R.id.add_specification_bt);
        addSpecificationBtn.setOnClickListener(this);

        imageGridView = (GridView)findView(R.id.goods_picture_gv);
        addImageView = (ImageView) findView(R.id.add_image_view);
        addImageView.setOnClickListener(this);
        imageAdapter = new ImageUploadAdapter(context, imageItems);
        // An adapter item click restarts the upload for that item and redraws the grid.
        imageAdapter.setListener(new ImageUploadAdapter.ImageItemListener() {
            @Override
            public void onImageItemClicked(ImageItem item) {
                new ImageUploadTask(item).execute();
                imageAdapter.notifyDataSetChanged();
            }
        });

        imageGridView.setAdapter(imageAdapter);
        // Tapping an uploaded picture opens the pager with every item's url at that position and
        // expects the kept index list back under code 1027. Tapping a failed one marks it as
        // uploading again and restarts its upload. Taps on other statuses do nothing.
        imageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem item = imageItems.get(position);
                if (3 == item.status) { // 已上传
                    ArrayList<String> urls = new ArrayList<>(5);
                    for (ImageItem it : imageItems) {
                        urls.add(it.url);
                    }
                    Intent intent = new Intent(context, ImagePagerActivity.class);
                    intent.putExtra("image_urls", urls);
                    intent.putExtra("image_index", position);
                    intent.putExtra("requestCode", 1027);
                    startActivityForResult(intent, 1027);
                } else if (2 == item.status) { // 上传失败
                    item.status = 1; // 重新开始上传
                    new ImageUploadTask(item).execute();
                    if (null != imageAdapter) {
                        imageAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // 判断这部分是否显示
        boolean isEditGoods = !isAddMode && editPack != null && editPack.getProductSupplier().getSupplyType() != 2;
        // In edit mode, any supply type other than 2 gets the read-only stub, where only typeTv is
        // bound. The editable name, price and stock inputs exist only in the other branch, so code
        // that touches them must run only for add mode or supply type 2, as onClick ensures.
        if (isEditGoods){
            ((ViewStub) findView(R.id.read_goods_views)).inflate();
            //规格库存查看页
            (findView(R.id.goods_only_read_container)).setVisibility(View.GONE);
            typeTv = (TextView)findView(R.id.read_goods_type_tv);
        }else{
            ((ViewStub) findView(R.id.raw_goods_head_views)).inflate();
            //商品基本信息
            nowPriceTv = (TextView)findView(R.id.goods_now_price_tv);
            nowPriceEt = (EditText)findView(R.id.add_goods_now_price_et);
            stockTv = (TextView)findView(R.id.goods_stock_tv);
            stockEt = (EditText)findView(R.id.add_goods_stock_et);
            //输入控件
            nameEt = (EditText) findView(R.id.add_goods_name_et);
            typeTv = (TextView)findView(R.id.add_goods_type_tv);
            typeTv.setOnClickListener(this);      //类目选择
            originalPriceEt = (EditText) findView(R.id.add_goods_original_price_et);
        }
        imageScrollView = (HorizontalScrollView)findView(R.id.image_viewer_scoll_view);
        resources = getResources();
        // Item size and spacing feed the width calculation in updateImageGrid.
        imageSpacing = resources.getDimensionPixelSize(R.dimen.image_grid_view_item_horizontal_space);
        imageItemSize = resources.getDimensionPixelSize(R.dimen.image_grid_view_item_size);

        // The handler holds the fragment weakly and is created before any upload or request can
        // post to it.
        uiHandler = new UiHandler(this);
        // Add mode preselects the category cached from the last pick, which also starts loading
        // its norms.
        if (isAddMode) {
            restoreCachedCategory();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_goods;
    }

    @Override
    protected void initData() {
        int titleId = !isAddMode ? R.string.edit_goods : R.string.add_goods;
        titleView.setText(getResources().getString(titleId));
        //整个界面按钮
        backView.setImageResource(R.drawable.ic_close);
        rightActionView.setImageResource(R.drawable.ic_sure);
        rightActionView.setVisibility(View.VISIBLE);
        rightActionView.setOnClickListener(this);
        // 已有库存编辑
        if (!isAddMode && editPack != null) {
            Stock stock = editPack.getStock();
            if (stock != null) {
                rightActionView.setVisibility(View.GONE);
                loadCategory(stock.getCategoryId());
                typeTv.setTag(stock.getCategoryId());
            }
        }
    }

    /**
     * Shows the shared loading dialog, building it on first use, and requests the category. The
     * reply in onReceiveHttpResponseEvent continues with loadDefaultNorms, and its failure path
     * shows the retry view.
     */
    private void loadCategory(int id) {
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(context).content(R.string.app_loading).progress(true, 0).progressIndeterminateStyle(false).build();
        }
        loadingDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("categoryId", String.valueOf(id));
        params.put("token", session.getToken());
        Bundle bundle = new Bundle();
        bundle.putInt("data", id);
        sendHttpRequest(params, GoodsHttpAction.GET_CATEGORY_BY_ID);
    }

    /**
     * 获取数据后填充编辑界面
     */
    private void fillEditData() {
        // Runs only from MSG_LOAD_NORMS, which is posted after the norms arrive while category is
        // set, so normInfos and category are both ready here.
        if (editPack.getStockSkuVoList() != null) {//是否有商品
            if (editPack.getStockSkuVoList() != null) {
                // 初始化添加sku按钮
                emptyContainer.setVisibility(View.GONE);
                contentScrollView.setVisibility(View.VISIBLE);
                rightActionView.setVisibility(View.VISIBLE);
                ProductSupplier supplier = editPack.getProductSupplier();
                // Only supply type 2 may add new rows.
                if (supplier.getSupplyType() == 2) {
                    addSpecificationBtn.setVisibility(View.VISIBLE);
                } else {
                    addSpecificationBtn.setVisibility(View.GONE);
                }

                // 获取规格Index
                if (supplier.getSupplyType() == 2) {
                    if (!TextUtils.isEmpty(supplier.getNorms1Id())) {
                        int id = Integer.parseInt(supplier.getNorms1Id());
                        for (int i = 0, size = normInfos.size(); i < size; i++) {
                            if (normInfos.get(i).getId() == id) {
                                norms1Index = i;
                                break;
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(supplier.getNorms2Id())) {
                        int id = Integer.parseInt(supplier.getNorms2Id());
                        for (int i = 0, size = normInfos.size(); i < size; i++) {
                            if (normInfos.get(i).getId() == id) {
                                norms2Index = i;
                                break;
                            }
                        }
                    }
                }
                //已有商品后，不显示库存信息，需要显示sku列表
                List<StockSkuVo> skuVoList = editPack.getStockSkuVoList();
                // Each server SKU becomes a SpecificationSku that takes its color, size and shape
                // code from the product SKU and its count and price from the stock SKU. Either
                // half may be missing, and then its fields stay unset.
                for (StockSkuVo vo : skuVoList) {
                    /*
                     * 转换成界面中间交互的实体
                     */
                    SpecificationSku standSku = new SpecificationSku();
                    ProductSku productSku = vo.getProductSku();
                    StockSku stock = vo.getStockSku();
                    if (productSku != null) {
                        standSku.setColor(productSku.getColor());
                        standSku.setSize(productSku.getSize());
                        standSku.setStoreShapeCode(productSku.getStoreShapeCode());
                    }
                    if (stock != null) {
                        standSku.setSkuCount(stock.getSkuCount());
                        standSku.setSkuPrice(stock.getSkuPrice());
                    }
                    skuList.add(standSku);
                    //sku已创建，规格选择还没创建
                    if (supplier.getSupplyType() == 2) {
                        RawGoodsSpecificationEditorView specView = (RawGoodsSpecificationEditorView) inflater.inflate(R.layout.goods_specification_item, specificationContainer, false);
                        specView.setProductNormalInfoList(normInfos);
                        specView.setSpecificationSku(standSku);
                        specView.setCallback(this);
                        specView.setSize1(norms1Index);
                        specView.setSize2(norms2Index);
                        specView.refreshViews();
                        specificationContainer.addView(specView, skuList.size());
                    }
                }
                if (supplier.getSupplyType() == 2) {
                    // category is read here and then cleared, so a later retry click reloads the
                    // category rather than only the norms.
                    typeTv.setText(category.getName());
                    typeTv.setTag(category.getId());
                    category = null;
                    Stock stock = editPack.getStock();
                    if (stock != null) {
                        nameEt.setText(stock.getProductName());
                        originalPriceEt.setText(Float.toString(stock.getTagPrice()));
                    }
                    // When there are SKU rows, the single price and stock inputs are hidden. When
                    // there are none, those inputs are filled from the stock's market price and
                    // count.
                    if (skuList != null && skuList.size() > 0) {
                        setPriceFieldsVisible(false);
                    }
                    if (skuVoList.size() == 0) {
                        if (stock != null) {
                            nowPriceEt.setText(Float.toString(stock.getMarketPrice()));
                            stockEt.setText(Long.toString(stock.getCount()));
                        }
                    }
                } else {//设置只读信息
                    // The read-only display fills text views from the stock. When SKUs exist, the
                    // single price and stock rows are hidden instead.
                    typeTv.setText(category.getName());
                    typeTv.setTag(category.getId());
                    category = null;
                    Stock stock = editPack.getStock();
                    if (stock != null) {
                        ((TextView) (findView(R.id.read_goods_name_tv))).setText(stock.getProductName());
                        ((TextView) (findView(R.id.read_goods_original_price_tv))).setText(Float.toString(stock.getTagPrice()));
                    }

                    if (skuVoList.size() == 0) {
                        if (stock != null) {
                            ((TextView) (findView(R.id.read_goods_now_price_tv))).setText(Float.toString(stock.getMarketPrice()));
                            ((TextView) (findView(R.id.read_goods_stock_tv))).setText(Long.toString(stock.getCount()));
                        }
                    } else {
                        (findView(R.id.read_goods_now_price_title_tv)).setVisibility(View.GONE);
                        (findView(R.id.read_goods_now_price_tv)).setVisibility(View.GONE);
                        (findView(R.id.read_goods_stock_title_tv)).setVisibility(View.GONE);
                        (findView(R.id.read_goods_stock_tv)).setVisibility(View.GONE);
                    }
                }

                // 预览
                if (!TextUtils.isEmpty(editPack.getProductSupplier().getPreviewJson())) {
                    String json = editPack.getProductSupplier().getPreviewJson();
                    String[] items = json.split(",");

                    List<String> origin = new ArrayList<>(Arrays.asList(items));
                    for (String url : origin) {
                        ImageItem item = new ImageItem();
                        item.url = url;
                        item.status = 3;

                        imageItems.add(item);
                        uploadedUrls.put(url, url);
                    }
                    updateImageGrid(imageItems.size());
                }
            }
        }
    }

    /**
     * Closing asks for confirmation. Only the positive button calls the base finish, and only
     * while the activity is still attached. The success paths in onReceiveHttpResponseEvent call
     * super.finish directly and skip this dialog.
     */
    @Override
    public void finish() {
        int hintId = !isAddMode ? R.string.quit_edit_goods_hint : R.string.quit_add_goods_hint;
        new MaterialDialog.Builder(context).backgroundColor(Color.WHITE).content(hintId).positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm).negativeColorRes(R.color.grey_text).negativeText(R.string.cancel).cancelable(false).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                if (activity != null) {
                    GoodsEditOrAddFragment.super.finish();
                }
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
            }
        }).build().show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Retry after a failed load. Without a category the whole chain restarts from
            // loadCategory; otherwise only the norms are fetched again behind the loading dialog.
            case R.id.goods_empty_container://重试
                if (category == null) {
                    if (editPack != null) {
                        Stock stock = editPack.getStock();
                        if (stock != null) {
                            loadCategory(stock.getCategoryId());
                        }
                    }
                } else {
                    if (loadingDialog == null) {
                        loadingDialog = new MaterialDialog.Builder(context).content(R.string.app_loading).progress(true, 0).progressIndeterminateStyle(false).build();
                    }
                    loadingDialog.show();
                    loadDefaultNorms(category.getId());
                }
                break;
            case R.id.back_image_view://返回
                goBack();
                break;
            // Add mode and supply type 2 submit the full form. Other supply types in edit mode can
            // only update pictures, which never touches the unbound editable inputs.
            case R.id.right_image_view://发布
                if (isAddMode) {
                    submitGoods();
                } else if (editPack != null) {
                    if (editPack.getProductSupplier().getSupplyType() == 2) {
                        submitGoods();
                    } else {
                        updateStockPictures();
                    }
                }
                break;
            case R.id.add_specification_bt://添加规格
                // Rows can be added only after the norms are loaded, because each row needs
                // normInfos. The new SKU goes into skuList first, so the insert index
                // skuList.size() places the row right after the existing rows.
                if (normsLoaded) {
                    // ===添加列表Item
                    SpecificationSku standSku = new SpecificationSku();
                    skuList.add(standSku);
                    // ===添加界面Item
                    RawGoodsSpecificationEditorView specView = (RawGoodsSpecificationEditorView) inflater.inflate(R.layout.goods_specification_item, specificationContainer, false);
                    specView.setProductNormalInfoList(normInfos);
                    specView.setSpecificationSku(standSku);
                    specView.setCallback(this);
                    specView.refreshViews();
                    specificationContainer.addView(specView, skuList.size());

                    // ===隐藏一般
                    setPriceFieldsVisible(false);
                } else {
                    ToastUtils.showToast(context, R.string.goods_specifition_empty_hint);
                }
                break;
            case R.id.add_image_view:// 选择图片
                Intent intent = new Intent(activity, ImageChooserActivity.class);
                // The chooser gets the number of free slots out of five. For example, two pictures
                // already chosen allow three more.
                intent.putExtra("type", 5 - imageItems.size());
                intent.putExtra("multi_choice", true);
                startActivityForResult(intent, 1025);
                break;
            case R.id.add_goods_type_tv://选择类目
                // The category choice comes back through onFragmentResult with code 1032.
                startFragmentForResult(activity.getIntent(), 1032, new GoodsCategorySelectFragment());
                break;
        }
    }

    /**
     * 非规格商品发布用
     */
    private void updateStockPictures() {
        // Sends only the picture list for a stock whose other fields are read-only. Uploaded items
        // are joined with commas in list order, the first url becomes the main picture, and
        // stockId identifies the stock. With no uploaded picture it closes the dialog and shows a
        // hint instead.
        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(context).content(R.string.app_loading).progress(true, 0).progressIndeterminateStyle(false).build();
        }
        loadingDialog.show();

        StringBuilder previewJson = new StringBuilder(128);

        for (ImageItem item : imageItems) {
            // An item counts only if it is marked uploaded and also has an entry in uploadedUrls,
            // so pictures still uploading or failed are left out.
            if (item.status == 3
                    && uploadedUrls.containsKey(item.url)) {
                previewJson.append(uploadedUrls.get(item.url)).append(",");
            }
        }

        String productPicUrl = "";
        if (!TextUtils.isEmpty(previewJson.toString())) { // 删除最后一个","
            // Drops the trailing comma. For example, "u1,u2," becomes "u1,u2" and productPicUrl
            // becomes "u1".
            previewJson.deleteCharAt(previewJson.length() - 1);
            String[] items = previewJson.toString().split(",");
            productPicUrl = items[0];
            Map<String, String> params = new HashMap<>();
            params.put("stockId", Long.toString(editPack.getStock().getId()));
            params.put("productPicUrl", productPicUrl);
            params.put("previewJson", previewJson.toString());
            params.put("token", session.getLoginBean().getToken());
            sendHttpRequest(params, GoodsHttpAction.UPDATE_SUPPLIER_STOCK_PIC);
        } else {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            ToastUtils.showToast(context, R.string.add_goods_empty_hint);
        }
    }

    private void submitGoods() {
        // Checks the editable form and sends a create request in add mode or an update with
        // stockId in edit mode. Name, original price and a category tag are required, and the
        // price rules then depend on whether specification rows exist. The loading dialog is shown
        // only once at least one picture is uploaded, so every early return leaves it closed.
        String name = nameEt.getText().toString().trim(); // 必须
        String tagPrice = originalPriceEt.getText().toString(); // 必须
        String nowPrice = nowPriceEt.getText().toString(); // 必须
        String stockCount = stockEt.getText().toString(); // 必须

        String categoryId = null;
        if (typeTv.getTag() != null) {
            categoryId = typeTv.getTag().toString(); // 必须
        }
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(tagPrice) || TextUtils.isEmpty(categoryId)) {
            ToastUtils.showToast(context, R.string.non_input_full_hint);
            return;
        }
        float marketPrice = 0;
        try {
            // marketPrice is parsed from the original-price field. A bad number shows a hint and
            // leaves 0, which then fails the MIN_PRICE check below and stops the submit.
            marketPrice = Float.valueOf(tagPrice);
        } catch (NumberFormatException e) {
            LogUtils.error(TAG, "mNowPriceEt get non Float");
            ToastUtils.showToast(context, R.string.non_price_hint);
        }
        StringBuilder stockSkuListJson = new StringBuilder();
        if (skuList.size() > 0) {
            View child = null;
            // Each row first writes its inputs into its SKU through getState. The loop stops
            // before the last child, like refreshSkuViews.
            int childCount = specificationContainer.getChildCount();
            for (int i = 0; i < childCount - 1; i++) {
                child = specificationContainer.getChildAt(i);
                if (child instanceof RawGoodsSpecificationEditorView) {
                    ((RawGoodsSpecificationEditorView) child).getState();//更新规格和库存
                }
            }
            // A failed check shows the price hint or the incomplete-input hint, depending on the
            // priceValid value that validateSkus just set.
            if (!validateSkus()) {
                if (!priceValid) {
                    ToastUtils.showToast(context, R.string.add_goods_price_empty_hint);
                } else {
                    ToastUtils.showToast(context, R.string.non_input_full_hint);
                }
                return;
            }
            if (marketPrice < MIN_PRICE) {
                ToastUtils.showToast(context, R.string.add_goods_price_empty_hint);
                return;
            }
            // The whole list is serialized as one JSON array with one object per row.
            stockSkuListJson.append(JSON.toJSONString(skuList));
        } else {
            // Without rows, a now price is required and a single SKU is built from the price and
            // stock inputs.
            if (TextUtils.isEmpty(nowPrice)) {
                ToastUtils.showToast(context, R.string.non_input_full_hint);
                return;
            }
            SpecificationSku standSku = new SpecificationSku();
            try {
                standSku.setSkuPrice(Float.valueOf(nowPrice));
            } catch (NumberFormatException e) {
                LogUtils.error(TAG, "mNowPriceEt get non Float");
                standSku.setSkuPrice(0);
                ToastUtils.showToast(context, R.string.non_price_hint);
            }
            // A now price that did not parse is set to 0, so it also lands here, and the price
            // hint follows the number hint.
            if (standSku.getSkuPrice() < MIN_PRICE || marketPrice < MIN_PRICE) {
                ToastUtils.showToast(context, R.string.add_goods_price_empty_hint);
                return;
            }

            // An empty stock counts as 0. A non-integer such as "12.5" also becomes 0 after a
            // hint, and the submit continues.
            if (!TextUtils.isEmpty(stockCount)) {
                try {
                    standSku.setSkuCount(Integer.parseInt(stockCount));
                } catch (NumberFormatException e) {
                    LogUtils.error(TAG, "mStockEt get non Float");
                    standSku.setSkuCount(0);
                    if (!TextUtils.isEmpty(stockCount)) {
                        ToastUtils.showToast(context, R.string.non_int_hint);
                    }
                }
            } else {
                standSku.setSkuCount(0);
            }

            // Both name parts get the same fixed placeholder that validateSkus uses for type 0,
            // and the single SKU is wrapped by hand into a one-element JSON array.
            standSku.setColor("\u9ed8\u8ba4");   // 默认
            standSku.setSize("\u9ed8\u8ba4");   // 默认
            stockSkuListJson.append("[").append(JSON.toJSONString(standSku)).append("]");
        }
        StringBuilder previewJson = new StringBuilder(128);

        // Same picture rules as in updateStockPictures. Without any uploaded picture, the submit
        // ends with a hint and no request.
        for (ImageItem item : imageItems) {
            if (item.status == 3
                    && uploadedUrls.containsKey(item.url)) {
                previewJson.append(uploadedUrls.get(item.url)).append(",");
            }
        }
        String productPicUrl = "";
        if (!TextUtils.isEmpty(previewJson.toString())) { // 删除最后一个","
            previewJson.deleteCharAt(previewJson.length() - 1);
            if (loadingDialog == null) {
                loadingDialog = new MaterialDialog.Builder(context).content(R.string.app_loading).progress(true, 0).progressIndeterminateStyle(false).build();
            }
            loadingDialog.show();
            // The norm type is read from child 1, the first row. Type 1 sends only norms1Id, type
            // 2 sends both ids, and type 0 or no rows send neither, which leaves null values in
            // the HashMap.
            View child = specificationContainer.getChildAt(1);
            RawGoodsSpecificationEditorView specChild = null;
            if (child instanceof RawGoodsSpecificationEditorView) {
                specChild = (RawGoodsSpecificationEditorView) child;
            }
            int typeValue = 0;
            if (specChild != null) {
                typeValue = specChild.getProductNormalSizeType();
            }
            //Init Size1 Size2
            String sizeOne = null;
            String sizeTwo = null;
            if (skuList.size() > 0) {
                if (1 == typeValue) {
                    sizeOne = String.valueOf(normInfos.get(norms1Index).getId());
                } else if (2 == typeValue) {
                    sizeOne = String.valueOf(normInfos.get(norms1Index).getId());
                    sizeTwo = String.valueOf(normInfos.get(norms2Index).getId());
                }
            }
            String[] items = previewJson.toString().split(",");
            productPicUrl = items[0];
            Map<String, String> params = new HashMap<>();
            params.put("productName", name);
            params.put("tagPrice", tagPrice);
            params.put("categoryId", categoryId);
            params.put("norms1Id", sizeOne);
            params.put("norms2Id", sizeTwo);
            params.put("productPicUrl", productPicUrl);
            params.put("previewJson", previewJson.toString());
            params.put("stockSkuListJson", stockSkuListJson.toString());
            params.put("token", session.getLoginBean().getToken());
            // The create and update requests both carry these fixed values for brand, limits and
            // commission.
            params.put("brandId", "111");
            params.put("limitCount", "0");
            params.put("limitDelivery", "0");
            params.put("commissionType", "1");
            params.put("commissionRate", "0");
            params.put("commissionValue", "0");
            // 日志中不输出token
            Map<String, String> logParams = new HashMap<>(params);
            logParams.remove("token");
            LogUtils.info(TAG, "publishGoodsRequest params: " + logParams);
            // Edit mode reuses the same parameters and adds the stock id of editPack.
            if (isAddMode) {
                sendHttpRequest(params, GoodsHttpAction.CREATE_STORE_STOCK);
            } else {
                params.put("stockId", Long.toString(editPack.getStock().getId()));
                sendHttpRequest(params, GoodsHttpAction.UPDATE_STORE_STOCK);
            }
        } else {
            ToastUtils.showToast(context, R.string.add_goods_empty_hint);
        }
    }

    /**
     * 检查数据合法性
     */
    private boolean validateSkus() {
        // Checks every SKU against the norm type of the first row: type 1 needs a color, type 2
        // needs a color and a size, and type 0 fills both with the placeholder. Any price below
        // MIN_PRICE fails the check. An empty list returns false without touching priceValid.
        if (skuList != null && skuList.size() != 0) {
            View child = specificationContainer.getChildAt(1);
            RawGoodsSpecificationEditorView specChild = null;
            if (child instanceof RawGoodsSpecificationEditorView) {
                specChild = (RawGoodsSpecificationEditorView) child;
            }
            int typeValue = 0;
            if (specChild != null) {
                typeValue = specChild.getProductNormalSizeType();
            }
            // Stops at the first bad SKU, so later SKUs are not normalized. For example, with type
            // 2 and a row lacking a size, it returns false with priceValid set to true.
            for (SpecificationSku standSku : skuList) {
                if (1 == typeValue) {
                    if (TextUtils.isEmpty(standSku.getColor())) {
                        standSku.setSize("\u9ed8\u8ba4");
                        priceValid = true;
                        return false;
                    }
                } else if (2 == typeValue) {
                    if ((TextUtils.isEmpty(standSku.getColor()))
                            || (TextUtils.isEmpty(standSku.getSize()))) {
                        priceValid = true;
                        return false;
                    }
                } else if (typeValue == 0) {
                    standSku.setSize("\u9ed8\u8ba4");   // 默认
                    standSku.setColor("\u9ed8\u8ba4");   // 默认
                }

                if (standSku.getSkuPrice() < MIN_PRICE) {
                    priceValid = false;
                    return false;
                }
            }
            priceValid = true;
            return true;
        } else {
            return false;
        }
    }


    private void restoreCachedCategory() {
        // Restores the category saved by the last pick under request 1032 into typeTv and makes
        // sure its norms are present, from normsCache when they were fetched before or from the
        // server otherwise. Does nothing when nothing is cached.
        String json = PreferenceUtils.getString(context, "add_goods_category_cache");
        if (!TextUtils.isEmpty(json)) {
            Category category = JSON.parseObject(json, Category.class);
            typeTv.setText(category.getName());
            typeTv.setTag(category.getId());
            if (normsCache.get(category.getId()) == null) {
                normsLoaded = false;
                loadDefaultNorms(category.getId());
            } else {
                List<ProductNormalInfo> infos = normsCache.get(category.getId());
                normInfos.clear();
                normInfos.addAll(infos);
                refreshSkuViews();
                normsLoaded = true;
            }
        }
    }

    @Override
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.POSTING)
    public boolean onReceiveHttpResponseEvent(HttpResponseEventMessage message) {
        // Handles only the events the base class leaves unhandled and reports every event as
        // consumed. Each action branches on FAIL, NOT_ZERO and SUCCESS and dismisses the loading
        // dialog where its request showed one.
        if (!super.onReceiveHttpResponseEvent(message)) {
            if (GoodsHttpAction.CREATE_STORE_STOCK.equals(message.actionEnum)) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (message.eventType == EventStatusEnum.FAIL.ordinal()) {
                    Toast.makeText(context, R.string.tip_network_error, Toast.LENGTH_SHORT).show();
                } else if (message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    // A NOT_ZERO reply carries a JSON body, and its errmsg, when present, is shown
                    // as the toast.
                    JSONObject jsonObject = JSONObject.parseObject((String) message.obj);
                    if (jsonObject != null && jsonObject.containsKey("errmsg")) {
                        String errmsg = jsonObject.getString("errmsg");
                        ToastUtils.showToast(context.getApplicationContext(), errmsg);
                    }
                } else if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // 是否继续添加
                    new MaterialDialog.Builder(context).backgroundColor(Color.WHITE).content(R.string.conitune_add_hint).positiveColorRes(R.color.dominant_color).positiveText(R.string.add_goods_again).negativeColorRes(R.color.grey_text).negativeText(R.string.quit).cancelable(false).callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            resetForm();
                        }

                        @Override
                        public void onNegative(MaterialDialog dialog) {// 退出
                            setResult(Activity.RESULT_OK);
                            GoodsEditOrAddFragment.super.finish();
                        }
                    }).build().show();
                }
            } else if (GoodsHttpAction.GET_DEFAULT_NORMS_BY_CATEGORYID.equals(message.actionEnum)) {
                if (message.eventType == EventStatusEnum.FAIL.ordinal()) {
                    // In edit mode, a failed norms load swaps the form for the retry view.
                    showEmptyState();
                    ToastUtils.showToast(context.getApplicationContext(), R.string.tip_network_error);
                } else if (message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    showEmptyState();
                    String result = (String) message.obj;
                    ToastUtils.showToast(context.getApplicationContext(), result);
                } else if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // The norms list is replaced, cached under the category id found in the
                    // reply's data bundle when there is one, and pushed into the existing rows.
                    String result = (String) message.obj;
                    normInfos.clear();
                    JSONObject jsonObject = JSONObject.parseObject(result);
                    if (jsonObject != null && !jsonObject.isEmpty() && jsonObject.containsKey("productNormsList")) {
                        List<ProductNormalInfo> infos = JSONArray.parseArray(jsonObject.getString("productNormsList"), ProductNormalInfo.class);
                        normInfos.clear();
                        normInfos.addAll(infos);

                        Bundle bundle = message.getData();
                        if (bundle != null) {
                            if (bundle != null && bundle.containsKey("data")) {
                                int categoryId = bundle.getInt("data");
                                normsCache.put(categoryId, infos);
                            }
                        }
                        normsLoaded = true;
                        refreshSkuViews();
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        // In edit mode with a fetched category, this reply is what triggers
                        // fillEditData, posted through the handler.
                        if (!isAddMode && category != null) {
                            uiHandler.obtainMessage(MSG_LOAD_NORMS).sendToTarget();
                        }
                        addSpecificationBtn.setVisibility(View.VISIBLE);
                    } else {
                        // A reply without productNormsList hides the add-row button and leaves
                        // normInfos empty, because it was cleared above, with normsLoaded
                        // unchanged.
                        addSpecificationBtn.setVisibility(View.GONE);
                    }
                }
            } else if (GoodsHttpAction.GET_CATEGORY_BY_ID.equals(message.actionEnum)) {
                if (message.eventType == EventStatusEnum.FAIL.ordinal()) {
                    showEmptyState();
                    ToastUtils.showToast(context.getApplicationContext(), R.string.tip_network_error);
                } else if (message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    showEmptyState();
                    String result = (String) message.obj;
                    ToastUtils.showToast(context.getApplicationContext(), result);
                } else if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    if (message.obj != null) {
                        JSONObject jsonObject = JSONObject.parseObject((String) message.obj);
                        if (jsonObject != null && jsonObject.containsKey("category")) {
                            // A category reply continues the edit chain by fetching that
                            // category's norms.
                            category = JSONObject.parseObject(jsonObject.getString("category"), Category.class);
                            if (category != null) {
                                loadDefaultNorms(category.getId());
                            }
                        }
                    }
                }
            } else if (GoodsHttpAction.UPDATE_STORE_STOCK.equals(message.actionEnum)
                    || GoodsHttpAction.UPDATE_SUPPLIER_STOCK_PIC.equals(message.actionEnum)) {
                // The full update and the picture-only update share this reply handling.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                if (message.eventType == EventStatusEnum.FAIL.ordinal()) {
                    ToastUtils.showToast(context.getApplicationContext(), R.string.tip_network_error);
                } else if (message.eventType == EventStatusEnum.NOT_ZERO.ordinal()) {
                    JSONObject jsonObject = JSONObject.parseObject((String) message.obj);
                    if (jsonObject != null && jsonObject.containsKey("errmsg")) {
                        String errmsg = jsonObject.getString("errmsg");
                        ToastUtils.showToast(context.getApplicationContext(), errmsg);
                    }
                } else if (message.eventType == EventStatusEnum.SUCCESS.ordinal()) {
                    // After an update, a non-empty reply's storeStock replaces editPack and is
                    // returned to the caller before the screen closes. An empty reply only shows
                    // the toast and leaves the screen open.
                    String result = (String) message.obj;
                    ToastUtils.showToast(context.getApplicationContext(), R.string.conitune_edit_goods_hint);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = JSONObject.parseObject(result);
                        if (jsonObject != null && jsonObject.containsKey("storeStock")) {
                            editPack = JSONObject.parseObject(jsonObject.getString("storeStock"), ProductSkuListPack.class);
                            if (editPack != null) {
                                Intent intent = new Intent();
                                intent.putExtra("data", editPack);
                                setResult(Activity.RESULT_OK, intent);
                            }
                        }
                        super.finish();
                    }
                }
            }
        }
        return true;
    }

    /**
     * Clears images, rows, inputs and norms so that another item can be added, then reloads the
     * cached category.
     */
    private void resetForm() {
        normsLoaded = false;
        normInfos.clear();
        imageItems.clear();
        uploadedUrls.clear();

        imageAdapter.notifyDataSetChanged();
        updateImageGrid(0);

        skuList.clear();
        // Rows are removed from the last child down to index 1, which keeps the indexes still to
        // be visited valid and never removes child 0.
        int nsize = specificationContainer.getChildCount() - 1;
        for (int i = nsize; i > 0; i--) {
            View view = specificationContainer.getChildAt(i);
            if (view instanceof RawGoodsSpecificationEditorView) {
                specificationContainer.removeView(view);
            }
        }
        nameEt.setText("");
        typeTv.setText("");
        originalPriceEt.setText("");
        nowPriceEt.setText("");
        stockEt.setText("");
        setPriceFieldsVisible(true);

        restoreCachedCategory();
    }

    /**
     * Only edit mode swaps the form for the retry view. In add mode a failed load only shows the
     * caller's toast.
     */
    private void showEmptyState() {
        if (!isAddMode) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            emptyContainer.setVisibility(View.VISIBLE);
            contentScrollView.setVisibility(View.GONE);
        }
    }

    /**
     * All three upload messages end here, and the adapter redraws each item from its status.
     */
    private void refreshImageGrid(Message message, int msg) {
        imageAdapter.notifyDataSetChanged();
    }


    /**
     * Sizes the grid to exactly curItems columns and scrolls to the end so that the add button
     * stays in view.
     */
    private void updateImageGrid(final int curItems) {
        // The grid is hidden at 0 items, and the add button is hidden at 5 or more.
        if (curItems == 0) {
            imageGridView.setVisibility(View.GONE);
        } else {
            imageGridView.setVisibility(View.VISIBLE);
        }
        if (curItems < 5) {
            addImageView.setVisibility(View.VISIBLE);
        } else {
            addImageView.setVisibility(View.GONE);
        }

        // The width is curItems times the item size plus (curItems − 1) gaps. For example, 3 items
        // of 100px with 10px gaps give 320px.
        imageGridView.setNumColumns(curItems);
        imageAdapter.notifyDataSetChanged();
        // 计算GridView的实际宽度
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(curItems * imageItemSize + (curItems - 1) * imageSpacing, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageGridView.setLayoutParams(lp);

        // 滚动到最右侧
        imageScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageScrollView.scrollBy((imageItemSize + imageSpacing) * (curItems + 1), 0);
            }
        }, 100);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the app-wide cache directory held by AppLike when the screen is destroyed.
        FileUtils.deleteDir(AppLike.cachedDir);
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    /**
     * Requires the editable head views, the only layout where these four views are bound.
     */
    private void setPriceFieldsVisible(boolean visible) {
        int vis = visible ? View.VISIBLE : View.GONE;
        nowPriceTv.setVisibility(vis);
        nowPriceEt.setVisibility(vis);
        stockTv.setVisibility(vis);
        stockEt.setVisibility(vis);
    }

    /**
     * Requests the default norms for a category. The reply is handled under
     * GET_DEFAULT_NORMS_BY_CATEGORYID, which fills normInfos and normsCache.
     */
    private void loadDefaultNorms(int categoryId) {
        Map<String, String> params = new HashMap<>();
        params.put("categoryId", String.valueOf(categoryId));
        params.put("token", session.getToken());
        Bundle bundle = new Bundle();
        bundle.putInt("data", categoryId);
        sendHttpRequest(params, GoodsHttpAction.GET_DEFAULT_NORMS_BY_CATEGORYID);
    }


    /**
     * Pushes the current norms and the selected norm positions into every spec row except the last
     * child, then redraws them. Each row's fields are saved into its SKU first, so the redraw keeps
     * unsaved edits.
     */
    private void refreshSkuViews() {
        View child = null;
        int count = specificationContainer.getChildCount();
        for (int i = 0; i < count - 1; i++) {
            child = specificationContainer.getChildAt(i);
            if (child instanceof RawGoodsSpecificationEditorView) {
                RawGoodsSpecificationEditorView specChild = (RawGoodsSpecificationEditorView) child;
                specChild.getState();
                specChild.setProductNormalInfoList(normInfos);
                specChild.setSize1(norms1Index);
                specChild.setSize2(norms2Index);
                specChild.refreshViews();
            }
        }
    }

    /**
     * The row callbacks forward to the public handlers below.
     */
    @Override
    public void onBannerScan(EditText v) {
        onScanBarcode(v);
    }

    @Override
    public void onSpecificationDelete(RawGoodsSpecificationEditorView v, String skuDesc) {
        onDeleteSpecification(v, skuDesc);
    }

    @Override
    public void onSizesChanged(int selectedIndex1, int selectedIndex2) {
        onNormsChanged(selectedIndex1, selectedIndex2);
    }

    /**
     * Only one scan target is remembered, so the result under request code 3 fills the field that
     * started the most recent scan.
     */
    public void onScanBarcode(EditText et) {
        scanTargetEt = et;
        Intent intent = new Intent(activity, ZxingCaptureActivity.class);
        intent.putExtra("type", 3);
        startActivityForResult(intent, 3);
    }

    /**
     * Only one delete dialog exists at a time. The row is kept in pendingSpecView and, after
     * confirmation, removed along with its SKU in a posted runnable. The single price and stock
     * fields come back once the last row is gone.
     */
    public void onDeleteSpecification(final RawGoodsSpecificationEditorView v, String itemDesc) {
        pendingSpecView = v;
        // 每次重建，保证提示内容对应当前规格
        if (deleteDialog != null) {
            deleteDialog.dismiss();
        }
        deleteDialog = new MaterialDialog.Builder(context).backgroundColor(Color.WHITE).content("是否要删除 " + itemDesc).positiveColorRes(R.color.dominant_color).positiveText(R.string.confirm).negativeColorRes(R.color.grey_text).negativeText(R.string.cancel).cancelable(false).callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // 从父类中移除这个View
                specificationContainer.post(new Runnable() {
                    @Override
                    public void run() {
                        specificationContainer.removeView(pendingSpecView);
                        specificationContainer.invalidate();
                        specificationContainer.forceLayout();
                        // Removes by the row's own SKU object, the same instance that went into
                        // skuList when the row was created.
                        skuList.remove(pendingSpecView.getSpecificationSku());
                        boolean noSpecRowsLeft = skuList.size() == 0;
                        setPriceFieldsVisible(noSpecRowsLeft);
                    }
                });
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
            }
        }).build();
        deleteDialog.show();
    }

    /**
     * A norm change in one row is applied to every row through refreshSkuViews.
     */
    public void onNormsChanged(int norms1Index, int norms2Index) {
        this.norms1Index = norms1Index;
        this.norms2Index = norms2Index;
        refreshSkuViews();
    }


    /**
     * Dialogs are dismissed and dropped when the screen stops, so later use builds fresh ones.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only when data is present: 3 fills the scanned barcode, 1025 appends chosen
        // pictures, 1027 keeps or reorders pictures from the pager, and 1032 applies a chosen
        // category.
        if (data != null) {
            if (3 == requestCode) {// 扫描
                String barcode = data.getStringExtra("data");
                if (!TextUtils.isEmpty(barcode)) {
                    scanTargetEt.setText(barcode);
                }
            } else if (1025 == requestCode) {
                // Chosen pictures are appended to the existing list, which can then span several
                // chooser rounds.
                List<ImageItem> images = (List<ImageItem>) data.getSerializableExtra("data");
                imageItems.addAll(images);
                int curSize = imageItems.size();
                if (curSize > 0) {
                    //显示图片展示控件
                    updateImageGrid(curSize);
                    if (imageUploader == null) {
                        imageUploader = new ImageCompressor();
                    }
                    // 上传图像
                    for (ImageItem item : imageItems) {
                        // Items with status 0 or 2 are uploaded. Items already uploading or
                        // already uploaded are skipped.
                        if (item.status == 0 || item.status == 2) {
                            new ImageUploadTask(item).execute();
                        }
                    }
                }
            } else if (1027 == requestCode) {// 更新图片
                // The pager returns indexes into imageItems under "image_urls". For example, [2,
                // 0] keeps the third and first pictures in that order and drops the rest.
                ArrayList<Integer> indexes = (ArrayList<Integer>) data.getSerializableExtra("image_urls");
                List<ImageItem> tmps = new ArrayList<>(5);
                for (int index : indexes) {
                    tmps.add(imageItems.get(index));
                }
                imageItems.clear();
                imageItems.addAll(tmps);

                int curSize = imageItems.size();
                updateImageGrid(curSize);
                // 重新上传失败的图片
                if (curSize > 0) {
                    if (imageUploader == null) {
                        imageUploader = new ImageCompressor();
                    }
                    for (ImageItem item : imageItems) {
                        if (2 == item.status) {
                            new ImageUploadTask(item).execute();
                        }
                    }
                }
            } else if (1032 == requestCode) {
                if (data.hasExtra("data")) {
                    Category category = (Category) data.getSerializableExtra("data");
                    typeTv.setText(category.getName());
                    typeTv.setTag(category.getId());
                    // The pick is saved so that the next add session and resetForm start with it.
                    PreferenceUtils.putString(context, "add_goods_category_cache", JSON.toJSONString(category));
                    // Norms come from the cache when this category was fetched before. Otherwise
                    // normsLoaded blocks new rows until the reply arrives.
                    if (normsCache.get(category.getId()) == null) {
                        normsLoaded = false;
                        loadDefaultNorms(category.getId());
                    } else {
                        List<ProductNormalInfo> infos = normsCache.get(category.getId());
                        normInfos.clear();
                        normInfos.addAll(infos);
                        refreshSkuViews();
                        normsLoaded = true;
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // Fragment results, such as the category picker's 1032, go through the same handling.
        onActivityResult(requestCode, resultCode, data);
        super.onFragmentResult(requestCode, resultCode, data);

    }

    /**
     * Upload result for one picture, bound to its ImageItem. It updates the status and
     * uploadedUrls, then posts to uiHandler so that the grid redraw runs on the handler's thread.
     */
    private class ImageUploadCallback implements UploadCallback {
        private ImageItem item;

        public ImageUploadCallback(ImageItem item) {
            this.item = item;
        }

        @Override
        public void onSuccess(String token, String key, String hash) {
            // The remote url is a fixed base plus the returned key, stored under the picture's
            // local url, which is what submitGoods looks up.
            uploadedUrls.put(item.url, "https://cdn.example/" + key);
            item.status = 3;
            Message msg = uiHandler.obtainMessage(MSG_UPLOAD_DONE);
            msg.obj = String.valueOf(key);
            msg.sendToTarget();
        }

        @Override
        public void onProgress(String token, String key, int percent) {
        }

        @Override
        public void onUploadStart(String token, String key) {
            // The start event posts MSG_UPLOAD_ERROR, which, like the other upload codes, only
            // redraws the grid.
            uiHandler.sendEmptyMessage(MSG_UPLOAD_ERROR);
        }

        @Override
        public void onFailure(String token, String key, String error) {
            // Marks the item failed, so a tap or the next pager return uploads it again.
            item.status = 2;
            Message msg = uiHandler.obtainMessage(MSG_UPLOAD_RETRY);
            msg.obj = error;
            msg.sendToTarget();
        }
    }

    /**
     * Runs the upload calls on a background thread: one for the picture's url and one for its
     * compressed path, each with its own callback bound to the same item.
     */
    private class ImageUploadTask extends AsyncTask<Void, Void, Object> {
        private ImageItem item;

        public ImageUploadTask(ImageItem item) {
            this.item = item;
        }

        @Override
        protected Object doInBackground(Void... params) {
            QiniuTokenApi tokenApi = new QiniuTokenApi();
            tokenApi.upload(context, 0, item.url, new ImageUploadCallback(item), "add_goods");
            tokenApi.upload(context, 0, item.compressPath, new ImageUploadCallback(item), "add_goods");
            return null;
        }
    }

    /**
     * Holds the fragment weakly so that queued messages do not keep it alive. Messages that arrive
     * after it has been collected are dropped.
     */
    private static class UiHandler extends Handler {
        private WeakReference<GoodsEditOrAddFragment> fragmentRef;

        public UiHandler(GoodsEditOrAddFragment frag) {
            fragmentRef = new WeakReference<>(frag);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef.get() != null) {
                switch (msg.what) {
                    case MSG_UPLOAD_DONE:
                        fragmentRef.get().refreshImageGrid(msg, msg.what);
                        break;
                    case MSG_UPLOAD_RETRY:
                        fragmentRef.get().refreshImageGrid(msg, msg.what);
                        break;
                    case MSG_UPLOAD_ERROR:
                        fragmentRef.get().refreshImageGrid(msg, msg.what);
                        break;
                    case MSG_LOAD_NORMS:
                        // Builds the edit form on the handler's thread once the norms reply has
                        // loaded normInfos.
                        fragmentRef.get().fillEditData();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
