/*
 * Keeps one Play Billing client that connects when created, reconnects after drops with growing
 * delays, and re-queries owned purchases after every successful setup, purchase update, consume or
 * acknowledge. Each query rebuilds a map of acknowledged in-app or subscription purchases keyed by
 * product id. It acknowledges or consumes the other purchases, then broadcasts action_pay_change
 * so bound screens can call isPaySuccess again. Product details are fetched either asynchronously
 * or by blocking up to waitTimeOut seconds. buy opens the purchase screen on the current activity,
 * and the outcome returns through purchasesUpdatedListener, which tells the PayCallBack and starts
 * another query.
 */
package galteto.android.pay.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import galteto.android.AppTool;
import galteto.android.LogTool;
import galteto.android.common.BroadcastReceiverTool;
import galteto.android.common.json.JsonTool;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.blankj.utilcode.util.LogUtils;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 拉取商品     查询对应商品
 * 调起支付界面，用户确认     调起购买  launchBillingFlow
 * <p>
 * 支付结果        purchasesUpdatedListener        通知，购买结果更新时
 * 充值成功后，需要确认支付   确认消费   handlePurchaseConsume
 * 充值成功后，需要确认订阅   handlePurchaseAcknowledge()
 * 查询    查询已经支付的
 */


public class GooglePayClient {

    /**
     * Sent by notifyPayChange and listened for by bindPayAction, so both sides stay matched only
     * while they use this one constant.
     */
    public static final String action_pay_change = "action_pay_change";

    /**
     * Built eagerly, and its constructor already creates the client and starts connecting, so
     * loading the class starts the first connection attempt.
     */
    private static GooglePayClient googlePayClient = new GooglePayClient();

    /**
     * Goes through get(), so even fetching the raw client issues another startConnection when the
     * client is not ready.
     */
    public static BillingClient getClient() {
        return get().billingClient;
    }

    private BillingClient billingClient;

    /**
     * Every call made while the client is not ready starts a new connection attempt, and the
     * instance is returned at once without waiting for setup to finish.
     */
    public static synchronized GooglePayClient get() {
        if (!googlePayClient.billingClient.isReady()) {
            googlePayClient.startConnection();
        }
        return googlePayClient;
    }

    public GooglePayClient() {
        initInner();
    }

    public void initInner() {
        // The purchase listener is fixed at build time, so every purchase result from a flow
        // launched by this client reaches purchasesUpdatedListener. With pending purchases
        // enabled, queries can return purchases that are not yet PURCHASED.
        billingClient = BillingClient.newBuilder(AppTool.getApp())
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        startConnection();
    }

    public void startConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogTool.s("onBillingSetupFinished", billingResult);
                // Only an OK setup triggers a query; any other code leaves the maps as they were
                // until a later get() starts another connection.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryAlreadyBuy();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Passes this same listener back, so a reconnect that succeeds also runs
                // queryAlreadyBuy, and another disconnect schedules another retry.
                retryBillingServiceConnectionWithExponentialBackoff(billingClient, this);
            }
        });
    }

    private static long RECONNECT_TIMER_START_MILLISECONDS = 1 * 1000L;
    private static long RECONNECT_TIMER_MAX_TIME_MILLISECONDS = 30 * 1000L;
    /**
     * Static, so it is shared by every instance; it starts at one second and is only ever doubled
     * or held at the cap.
     */
    private static long retryTime = RECONNECT_TIMER_START_MILLISECONDS;

    private static void retryBillingServiceConnectionWithExponentialBackoff(BillingClient billingClient, BillingClientStateListener listener) {
        // The retry runs later on the UI handler, and an exception from startConnection is caught
        // so a failed retry does not escape the posted Runnable.
        AppTool.uiHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogTool.s("重新连接google服务中" + retryTime);
                            billingClient.startConnection(listener);
                        } catch (Exception e) {
                            LogTool.e(e);
                        }
                    }
                },
                retryTime);
        // Doubling happens after posting, so this retry uses the old delay and the next one uses
        // the new delay. The sequence runs 1s, 2s, 4s, 8s, 16s, and then 32000 is capped to 30000.
        retryTime = Math.min(retryTime * 2, RECONNECT_TIMER_MAX_TIME_MILLISECONDS);
    }

    ///---------购买更新
    PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            LogUtils.d("支付更新：" + new Gson().toJson(billingResult) + "   \n" + new Gson().toJson(purchases));
            // The purchases list is used only for the log line; state is always rebuilt from the
            // fresh query that follows, after the callback has been told.
            payCallBack.onPurchasesUpdated(billingResult);
            //购买更新后，赶快查询已购买信息
            queryAlreadyBuy();
        }
    };

    /**
     * Product ids whose unacknowledged in-app purchases are acknowledged and kept; unacknowledged
     * in-app purchases for any other id are consumed.
     */
    ArrayList<String> acknowledgeProductIdList = new ArrayList<>();

    /**
     * Appends without removing duplicates, and it must run before the query that sees a purchase,
     * or that purchase is consumed instead.
     */
    public void setAcknowledgeProductIds(String... productIds) {
        acknowledgeProductIdList.addAll(Arrays.asList(productIds));
    }

    //对应 purchase.getOriginalJson() 的字段
    public static class PurchaseInfo {

        public String orderId;
        public String packageName;
        public String productId;
        public long purchaseTime;
        public int purchaseState;
        public String purchaseToken;
        public int quantity;
        public boolean autoRenewing;
        public boolean acknowledged;

    }

    /**
     * Rebuilt from scratch by each query. A second purchase with the same productId overwrites the
     * first, and isPaySuccess reads both maps.
     */
    HashMap<String, PurchaseInfo> acknowledgeSubMap = new HashMap<>();
    HashMap<String, PurchaseInfo> acknowledgeInAppMap = new HashMap<>();


    /**
     * Sends two independent async queries whose replies can arrive in either order. Each reply
     * clears only its own map and broadcasts, so listeners can be notified twice per call.
     */
    public void queryAlreadyBuy() {

        LogTool.s("查询所有已经支付的");


        //    查询     -----已经购买的产品id  Purchase
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        // Cleared first so that purchases the query no longer returns, such as
                        // consumed ones, drop out of the map.
                        acknowledgeInAppMap.clear();

                        LogTool.s("查询inapp支付成功的，有记录就代表刚支付了， 确认了可以查记录,消耗了就没有了", billingResult, list);
                        if (list != null && list.size() > 0) {
                            for (Purchase purchase : list) {

                                // Parsed before the acknowledged check because both branches need
                                // productId.
                                PurchaseInfo purchaseInfo = JsonTool.toJava(purchase.getOriginalJson(), PurchaseInfo.class);
                                if (purchase.isAcknowledged()) {

                                    acknowledgeInAppMap.put(purchaseInfo.productId, purchaseInfo);
                                } else {
                                    if (acknowledgeProductIdList.contains(purchaseInfo.productId)) {
                                        handlePurchaseAcknowledge(purchase);
                                    } else {

                                        // Consuming lets the product be bought again. The consume
                                        // callback queries again, and a consumed purchase is not
                                        // returned by that query.
                                        handlePurchaseConsume(purchase);
                                    }
                                }
                            }
                        }
                        // Sent even for an empty list or an error result, so listeners always get
                        // a signal once this reply arrives.
                        notifyPayChange();
                    }
                }
        );

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        acknowledgeSubMap.clear();
                        LogTool.s("查询sub支付成功的,有结果就代表已经买了，确认了过后就可以使用了", billingResult, list);
                        if (list != null && list.size() > 0) {
                            for (Purchase purchase : list) {
                                // Subscriptions are only ever acknowledged, never consumed. The
                                // acknowledge callback queries again, and on that pass the
                                // purchase lands in acknowledgeSubMap.
                                if (!purchase.isAcknowledged()) {
                                    LogTool.s("没有确认订阅，准备确认");
                                    handlePurchaseAcknowledge(purchase);
                                } else {
                                    LogTool.s("-----------------------------订阅成功----：", new Date(purchase.getPurchaseTime()).toLocaleString(), purchase);
                                    PurchaseInfo purchaseInfo = JsonTool.toJava(purchase.getOriginalJson(), PurchaseInfo.class);
                                    acknowledgeSubMap.put(purchaseInfo.productId, purchaseInfo);
                                }
                            }
                        }
                        notifyPayChange();
                    }
                }
        );

    }

    /**
     * Consumes every owned in-app purchase regardless of acknowledgeProductIdList. Each consume
     * reply triggers queryAlreadyBuy, so this broadcast comes before the maps are rebuilt.
     */
    public void testConsumeAll() {
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                        LogTool.s("消耗所有商品测试用", billingResult, list);
                        if (list != null && list.size() > 0) {
                            for (Purchase purchase : list) {
                                handlePurchaseConsume(purchase);
                            }
                        }
                        notifyPayChange();
                    }
                }
        );
    }


    public void notifyPayChange() {
        BroadcastReceiverTool.sendAction(action_pay_change);
    }

    public static void bindPayAction(BroadcastReceiverTool.BroadCastWork broadCastWork) {
        // The cast fails unless the current activity is a LifecycleOwner, and the binding lasts
        // only as long as that activity's lifecycle.
        BroadcastReceiverTool.bindAction(((LifecycleOwner) AppTool.currActivity).getLifecycle(), broadCastWork, action_pay_change);
    }

    //查询是否支付成功
    public boolean isPaySuccess(String productId) {
        // Reads only what the last query stored, so it returns false until a reply has filled the
        // maps. A subscription that is bought but not yet acknowledged also stays false until the
        // acknowledge and the next query complete.
        if (acknowledgeSubMap.get(productId) != null) {
            return true;
        }
        if (acknowledgeInAppMap.get(productId) != null) {
            return true;
        }
        return false;
    }

    /**
     * 查询购买记录
     */
    @Deprecated
    public void queryHistory() {

        LogTool.s("\n查询购买记录  会返回用户针对每个商品发起的最近一笔购买记录，即使该购买交易已过期、已取消或已消耗，也仍会提取相关记录  ");
        // Results are only logged, one latest record per product, and they never touch the maps.
        billingClient.queryPurchaseHistoryAsync(
                QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List list) {
                        LogTool.s("交易记录Inapp", list);
                    }
                });
        billingClient.queryPurchaseHistoryAsync(
                QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List list) {

                        LogTool.s("交易记录SUBS", list);
                    }
                });
        LogTool.s("\n");
    }


    /**
     * Seconds that queryProductOneSync blocks while waiting for a reply.
     */
    public long waitTimeOut = 10L;

    /////---消费
    void handlePurchaseConsume(Purchase purchase) {
        // The purchase token identifies what is consumed, so the same Purchase is accepted from
        // either the in-app query or testConsumeAll.
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();
        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {

            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                LogTool.s("消耗结果", billingResult, s);

                //消耗成功后，再次查询已经购买
                queryAlreadyBuy();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                }
            }
        };
        LogTool.s("准备消耗：", purchase);
        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }


    public void handlePurchaseAcknowledge(Purchase purchase) {
        LogTool.s("确认支付--------------》handlePurchaseSUb");
        AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                LogTool.s("确认支付结果", billingResult);
                queryAlreadyBuy();
            }
        };

        // Pending or already acknowledged purchases are skipped without calling the listener, so
        // no new query follows from them.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
        }
    }

    //查询商品详情
    public void queryAllProductDetailsList() {
        // Fixed product ids; ProductTool only logs these results.
        ProductTool.queryProduct("test_inapp_1_mounth", false);
        ProductTool.queryProduct("test_sub_1month", true);
    }


    /**
     * The params are logged together with the reply, and a null listener is allowed, in which case
     * the reply is only logged.
     */
    public void queryProductDetailsList(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                LogTool.s("查询商品详情结果：" + new Gson().toJson(params), billingResult, list);
                if (listener != null) {
                    listener.onProductDetailsResponse(billingResult, list);
                }
            }
        });
    }

    /**
     * Blocks the calling thread until the reply arrives or waitTimeOut seconds pass. Billing
     * callbacks arrive on the main thread, so calling this there waits the full timeout and
     * returns null.
     */
    public ProductDetails queryProductOneSync(String productId, String type) {
        LogTool.s("queryProductOneSync 查询商品详情" + productId + "  " + type);
        // A one-slot array lets the anonymous listener store its result in a local the method can
        // return.
        ProductDetails[] productDetails = new ProductDetails[]{null};
        CountDownLatch countDownLatch = new CountDownLatch(1);
        GooglePayClient.get().queryProductDetailsList(ProductTool.getParams(productId, type),
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                        LogTool.s("查询商品详情结果：" + productId + "  " + type, billingResult, list);
                        // Keeps only the first entry; an empty list, a timeout or an interrupt all
                        // leave null.
                        if (list.size() > 0) {
                            productDetails[0] = list.get(0);
                        }
                        //结果返回了，才继续调用支付
                        countDownLatch.countDown();
                    }
                });

//----------等待
        try {
            // The boolean from await is ignored, so the caller cannot tell a timeout from an empty
            // reply; both give null.
            countDownLatch.await(waitTimeOut, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogTool.e(e);
        }
        //----------
        return productDetails[0];
    }

    ////购买产品
    public void buy(ProductDetails productDetails) {
        //计划id
        String offerToken = "";
        // In-app products have no subscription offers, so the list is null and the token stays
        // empty; for subscriptions the first offer's token is used.
        List<ProductDetails.SubscriptionOfferDetails> list = productDetails.getSubscriptionOfferDetails();
        if (list != null) {
            LogTool.s(list);
            if (list.size() > 0) {

                offerToken = list.get(0).getOfferToken();
            }
        }
        buy(productDetails, offerToken);
    }

    ////购买产品
    public void buy(ProductDetails productDetails, String offerToken) {
        // One product per flow; the offer token picks which subscription base plan or offer is
        // bought.
        ImmutableList productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                .setProductDetails(productDetails)
                                // Get the offerToken of the desired SubscriptionOffer
                                // 必须设置计划的offerToken  例如 "basePlanId:xxxx | Base plan id-Offerid"
                                .setOfferToken(offerToken)
                                .build()
                );
        // Builds the flow parameters from the single-product list and a fixed account id string.
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)

                //用有意义的用户id
                .setObfuscatedAccountId("userId666") //字符串混淆， 意思是 唯一账号id
                .build();

        // Launch the billing flow
        BillingResult billingResult = billingClient.launchBillingFlow(AppTool.currActivity, billingFlowParams);
        LogTool.s("调起支付界面：" + billingResult);
        payCallBack.onLaunchBillingFlow(billingResult);
    }

    /**
     * Default callback; setPayCallBack ignores null, so passing null keeps the current one.
     */
    PayCallBack payCallBack = new PayCallBack();

    public void setPayCallBack(PayCallBack payCallBack) {
        if (payCallBack == null) {
            return;
        }
        this.payCallBack = payCallBack;
    }


}
