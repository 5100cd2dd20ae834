/*
 * Wraps a single one-time in-app product in the billing client. initPay registers the product for
 * acknowledgement, reloads past purchases and preloads its details. isBuy asks the client whether
 * the product was paid. buy fetches the details and starts the purchase. Details are cached in a
 * static field shared by all instances.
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

public class PayInAppTool {
    public static String product = "tormedor_video_downloader_product";

    public static void initPay() {
        GooglePayClient.get().setAcknowledgeProductIds(product);
        GooglePayClient.get().queryAlreadyBuy();
        // The null callback means this call only fills the details cache.
        new PayInAppTool().queryProduct(null);
    }

    public static boolean isBuy() {
        return GooglePayClient.get().isPaySuccess(product);
    }

    /**
     * 购买
     */
    public void buy(Runnable error) {
        queryProduct(new QueryProductInterface() {
            @Override
            public void onSuccess(ProductDetails pd) {
                try {
                    // The details may be null when no query has found the product. Any exception
                    // thrown here is logged, then error runs if given.
                    GooglePaySub.get().clickProduct(pd, null);
                } catch (Exception e) {
                    LogTool.e(e);
                    if (error != null) {
                        error.run();
                    }
                }
            }
        });
    }

    static ProductDetails productDetails;

    public interface QueryProductInterface {
        void onSuccess(ProductDetails productDetails);
    }

    public void queryProduct(QueryProductInterface qpi) {
        // With cached details, the callback fires at once and qpi is cleared so the response does
        // not call it a second time. The query still runs to refresh the cache.
        if (productDetails != null && qpi != null) {
            qpi.onSuccess(productDetails);
            qpi = null;
        }
        // Copied into a separate local because qpi is reassigned, and the anonymous listener may
        // only capture effectively final variables.
        QueryProductInterface queryEnd = qpi;
        GooglePayClient.get().queryProductDetailsList(ProductTool.getParams(product, BillingClient.ProductType.INAPP),
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
                        try {
                            LogTool.s("查询商品详情结果：" + product + "  " + BillingClient.ProductType.INAPP, billingResult, list);
                            if (list != null && list.size() > 0) {
                                // Only the first entry is cached. An empty or null list keeps the
                                // previous cache, so the callback can receive null.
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
