/*
 * Manages one subscription, sub_id, through the billing client. initPay reloads past purchases and
 * preloads its details, isBuy asks the client whether it was paid, and buy starts the purchase of
 * the sub_plan_year plan. Details are cached in a static field shared by all instances and
 * refreshed on every query.
 */
package pay;

import galteto.android.LogTool;
import galteto.android.pay.google.GooglePayClient;
import galteto.android.pay.google.GooglePaySub;
import galteto.android.pay.google.ProductTool;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;

import java.util.List;

public class PaySubTool {
    public static String sub_id = "ad";
    public static String sub_plan_year = "1year";

    public static void initPay() {
        GooglePayClient.get().queryAlreadyBuy();
        isBuy();
        new PaySubTool().queryProduct(null);
    }

    public static boolean isBuy() {
        return GooglePayClient.get().isPaySuccess(sub_id);
    }

    /**
     * 购买
     */
    public void buy() {
        queryProduct(new QueryProductInterface() {
            @Override
            public void onSuccess(ProductDetails pd) {
                // There is no try here. On the cached path, an exception reaches the caller of
                // buy; on the query path, the listener's catch logs it.
                GooglePaySub.get().clickProduct(pd, sub_plan_year);
            }
        });
    }

    static ProductDetails productDetails;

    public interface QueryProductInterface {
        void onSuccess(ProductDetails productDetails);
    }

    public void queryProduct(QueryProductInterface qpi) {
        // Cached details answer the callback immediately. qpi is then cleared so the later
        // response does not answer it again, while the query still refreshes the cache.
        if (productDetails != null && qpi != null) {
            qpi.onSuccess(productDetails);
            qpi = null;
        }
        // A separate local is needed because the anonymous listener may capture only effectively
        // final variables, and qpi is reassigned.
        QueryProductInterface queryEnd = qpi;
        GooglePayClient.get().queryProductDetailsList(ProductTool.getParams(sub_id, BillingClient.ProductType.SUBS),
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                        try {
                            LogTool.s("查询商品详情结果：" + sub_id + "  sub",
                                    billingResult, list);
                            // Only the first returned entry is cached. An empty or null list
                            // leaves the old value, which may still be null when the callback
                            // runs.
                            if (list != null && list.size() > 0) {
                                productDetails = list.get(0);
                            }
                            if (queryEnd != null) {
                                queryEnd.onSuccess(productDetails);
                            }
                        } catch (Exception e) {
                            LogTool.ex(e);
                        }

                    }
                });
    }


}
