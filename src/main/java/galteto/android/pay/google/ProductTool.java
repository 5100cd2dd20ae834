/*
 * Builds detail queries for a single product and runs them on the shared billing client. Results
 * go only to LogTool.s; nothing is stored or returned to the caller. getParams is also used by
 * GooglePayClient.queryProductOneSync.
 */
package galteto.android.pay.google;

import androidx.annotation.NonNull;

import galteto.android.LogTool;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

public class ProductTool {

    /**
     * 构造查询
     *
     * @param productId
     * @param productType // "inapp"  "subs"
     */
    public static QueryProductDetailsParams getParams(String productId, String productType) {
        //初始化QueryProductDetailsParams， 付费商品
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)//商品id  在GooglePlay 后台查看
                .setProductType(productType) //对于视频或者 订阅产品    使用ProductType.SUBS  BillingClient.ProductType.SUBS
                .build();
        // The builder takes a list, so a single product still needs one.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add(product);
        //创建QueryProductDetailsParams对象
        return QueryProductDetailsParams.newBuilder()
                .setProductList(products)
                .build();
    }


    /**
     * @param productId
     * @param isSub     true  订阅
     */
    public static void queryProduct(String productId, boolean isSub) {
        //初始化QueryProductDetailsParams， 付费商品
        GooglePayClient.getClient().queryProductDetailsAsync(
                getParams(productId, isSub ? BillingClient.ProductType.SUBS : BillingClient.ProductType.INAPP)
                ,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                        LogTool.s("查询商品详情结果：" + productId, billingResult, list);
                    }
                }
        );
    }


}
