/*
 * Starts subscription purchases through the shared GooglePayClient. Each clickProduct variant gets
 * product details, either by a blocking query or as an argument. It then calls buy with the first
 * offer when planId is empty, or with the offer whose base plan id equals planId. The paid check
 * only produces a log line and does not stop the flow.
 */
package galteto.android.pay.google;

import galteto.android.LogTool;
import galteto.android.common.StringTool;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

public class GooglePaySub {

    private static GooglePaySub sub = new GooglePaySub();
    /**
     * Public and mutable on the shared singleton, so changing it affects every later query made
     * through this instance.
     */
    public String type = BillingClient.ProductType.SUBS;

    public static GooglePaySub get() {
        return sub;
    }

    /**
     * Blocks for up to GooglePayClient.waitTimeOut seconds and returns null when nothing arrives
     * in time.
     */
    public ProductDetails queryProductOneSync(String productId) {
        return GooglePayClient.get().queryProductOneSync(productId, type);
    }

    //点击购买
    //计划就是同时给出的支付方式
    public void clickProduct(String productId) {
        // An empty plan id makes GooglePayClient.buy use the first offer.
        clickProduct(productId, "");

    }


    public void clickProduct(String productId, String planId) {
        if (GooglePayClient.get().isPaySuccess(productId)) {
            LogTool.s("已经支付成功了");
        }

        ProductDetails productDetails = queryProductOneSync(productId);
        if (productDetails == null) {

            LogTool.s("没有查询到相关商品");
        } else {

            if (StringTool.isEmpty(planId)) {
                GooglePayClient.get().buy(productDetails);
            } else {
                if (productDetails != null && productDetails.getSubscriptionOfferDetails() != null && productDetails.getSubscriptionOfferDetails().size() > 0) {
                    for (ProductDetails.SubscriptionOfferDetails offerDetails :
                            productDetails.getSubscriptionOfferDetails()) {
                        // Requires an exact base plan id match. With no match, nothing is
                        // launched, and the loop stops after the first match.
                        if (offerDetails.getBasePlanId().equals(planId)) {
                            String offerToken = offerDetails.getOfferToken();
                            GooglePayClient.get().buy(productDetails, offerToken);
                            break;
                        }
                    }
                }
            }
        }
    }


    /**
     * Same plan selection as the productId variant, but uses details the caller already has, so no
     * blocking query runs.
     */
    public void clickProduct(ProductDetails details, String planId) {
        if (details != null && GooglePayClient.get().isPaySuccess(details.getProductId())) {
            LogTool.s("已经支付成功了");
        }


        if (details == null) {

            LogTool.s("没有查询到相关商品");
        } else {

            if (StringTool.isEmpty(planId)) {
                GooglePayClient.get().buy(details);
            } else {
                if (details != null && details.getSubscriptionOfferDetails() != null && details.getSubscriptionOfferDetails().size() > 0) {
                    for (ProductDetails.SubscriptionOfferDetails offerDetails :
                            details.getSubscriptionOfferDetails()) {
                        if (offerDetails.getBasePlanId().equals(planId)) {
                            String offerToken = offerDetails.getOfferToken();
                            GooglePayClient.get().buy(details, offerToken);
                            break;
                        }
                    }
                }
            }
        }
    }


}
