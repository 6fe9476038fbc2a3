package com.brivinex.eke.activity.controller.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.brivinex.eke.activity.AppHost;
import com.brivinex.eke.activity.controller.GoodsActivity;
import com.brivinex.eke.activity.controller.SaleMainTabActivity;
import com.brivinex.eke.activity.controller.SelectSendCustomerActivity;
import com.brivinex.eke.activity.model.vo.ProductSkuListPack;
import com.brivinex.eke.activity.model.vo.ProductSupplier;
import com.brivinex.eke.activity.model.vo.Stock;
import com.cyvemex.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Comparator;
import java.util.List;

/** The market tab's stock list, a goods' store count per SKU from its "more" menu, its share to a customer, and the multi-image share. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w360dp-h2000dp")   // a tall screen: every row of the short lists is laid out
public class GoodsStockJobTest {

    @Before
    public void newProcess() {
        AppHost.newProcess();
    }

    @Test
    public void stockListOpensTheStoreCountOfEachSku() {
        AppHost host = new AppHost();
        host.signIn("13800000001", "123456");
        JSONObject goods = openStoreCountOfNewestGoods(host);
        System.out.println("screen: " + host.describe());
        for (Object o : goods.getJSONArray("skus")) {
            JSONObject sku = (JSONObject) o;
            List<String> texts = AppHost.texts(host.current().getWindow().getDecorView());
            int row = texts.indexOf(sku.getString("color") + " / " + sku.getString("size"));
            assertTrue(host.describe(), row >= 0 && texts.get(row + 1).equals(sku.getString("shapeCode"))
                    && texts.get(row + 2).equals(sku.getString("skuCount")));
        }

        // back on the stock list, the goods' share sheet: 我的客户 sends the goods' link to the customer chosen
        int logs = AppHost.servers().store.table("chatLogs").size();
        host.current().onBackPressed();
        assertTrue(host.describe(), host.waitForActivity(SaleMainTabActivity.class, Duration.ofSeconds(10)));
        host.current().findViewById(R.id.goods_more_iv).performClick();
        host.step();
        assertTrue(host.describe(), host.click(R.id.share_tv));
        assertTrue(host.describe(), host.clickItem(com.orhanobut.dialogplus.R.id.dialogplus_list, "我的客户"));
        assertTrue(host.describe(), host.waitForActivity(SelectSendCustomerActivity.class, Duration.ofSeconds(10)));
        String name = AppHost.servers().store.find("customers", "salesId", 101).getJSONObject("customerVo").getString("realName");
        assertTrue(host.describe(), host.waitUntil(() -> host.clickInRow(name, R.id.radio_button), Duration.ofSeconds(30)));
        host.click(R.id.right_image_view);
        assertTrue(host.waitUntil(() -> AppHost.servers().store.table("chatLogs").size() > logs, Duration.ofSeconds(30)));
        String content = AppHost.servers().store.table("chatLogs").get(logs).getString("content");
        assertTrue(content, content.contains("stockId=" + goods.getString("id")) && content.contains(goods.getString("productName")));
    }

    @Test
    public void multiShareShowsEachImageAsTallAsItsCell() {
        AppHost host = new AppHost();
        host.signIn("13800000001", "123456");
        openMultiShare(host, "https://img.shop.example/sofa1.jpg,https://img.shop.example/sofa2.jpg");
        ViewGroup cell = (ViewGroup) ((GridView) host.current().findViewById(R.id.share_image_gv)).getChildAt(0);
        int height = cell.findViewById(R.id.container_rl).getLayoutParams().height;
        assertTrue(height > 0);
        assertEquals(height, cell.findViewById(R.id.image_view).getLayoutParams().height);
    }

    @Test
    public void multiShareOfAnImageThatDoesNotLoadEndsWithAFailure() {
        AppHost host = new AppHost();
        host.signIn("13800000001", "123456");
        openMultiShare(host, AppHost.servers().baseUrl() + "/no-such-picture.jpg");   // the server has no such picture
        assertTrue(host.click(R.id.image_add_goods_info_bt));   // images as they are, no shop info drawn on
        assertTrue(host.click(R.id.share_to_wechat_time_line_bt));
        assertTrue(host.describe(), host.waitUntil(() -> "分享失败，请检查网络并再次点击分享".equals(ShadowToast.getTextOfLatestToast()),
                Duration.ofSeconds(20)));
        assertTrue(host.describe(), AppHost.dialog() == null);   // the progress closed
    }

    /** The goods web page's "多图分享": GoodsActivity opened on the multi-image share with a goods' pack of these images. */
    private static void openMultiShare(AppHost host, String previewJson) {
        host.waitForNoDialog();
        ProductSkuListPack pack = new ProductSkuListPack();
        Stock stock = new Stock();
        stock.setId(7001L);
        stock.setProductName("北欧布艺沙发");
        pack.setStock(stock);
        ProductSupplier supplier = new ProductSupplier();
        supplier.setPreviewJson(previewJson);
        pack.setProductSupplier(supplier);
        Intent intent = new Intent(host.current(), GoodsActivity.class);
        intent.putExtra("name", GoodsMultiShareEditFragment.class.getSimpleName());
        intent.putExtra("data", pack);
        host.launch(intent);
        host.step();
    }

    /**
     * From a clerk's home, the way to a goods' store count: market tab, stock tab (its list shows every goods on sale), the
     * first row's "more", "view store count". Returns the stand-in's row of that goods (the newest listed).
     */
    static JSONObject openStoreCountOfNewestGoods(AppHost host) {
        ((TabLayout) host.current().findViewById(R.id.tab_layout)).getTabAt(1).select();
        host.current().findViewById(R.id.share_vehicle).performClick();   // the stock tab
        List<JSONObject> goods = AppHost.servers().store.where("stocks", g -> g.getIntValue("storeId") == 11
                && g.getIntValue("off") == 0);
        goods.sort(Comparator.comparingLong(g -> -g.getLongValue("listedTime")));
        assertTrue(host.describe(), host.waitUntil(() -> goods.stream()
                .allMatch(g -> host.describe().contains(g.getString("productName"))), Duration.ofSeconds(20)));

        host.current().findViewById(R.id.goods_more_iv).performClick();   // the first row's "more"
        host.step();
        assertTrue(host.describe(), host.click(R.id.view_store_count_tv));
        assertTrue(host.describe(), host.waitForActivity(GoodsActivity.class, Duration.ofSeconds(10)));
        host.waitUntil(() -> false, Duration.ofSeconds(1));
        return goods.get(0);
    }
}
