/*
 * Runs GooglePayClient's purchase handling against a Mockito BillingClient put into the client by
 * reflection. useStore saves the client's private billingClient and swaps the mock in, and
 * backToTheClient restores it after every test. Each test scripts the mock with doAnswer so that
 * it calls the listener the client passes. Because of that, the store's asynchronous answers
 * arrive inside the call itself. The tests cover three cases: sorting restored purchases into
 * paid, acknowledged and consumed; a result code reaching dart with no callback set; and buying
 * when the store lists no products.
 */
package galteto.android.pay.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.tormedor.videodownloader.evdapp_flutter.Dart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

import pay.PayInAppTool;
import pay.PaySubTool;

/**
 * The purchase rules that the store would drive, fed with this test's own purchases through a
 * mock store in place of the billing client.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePayClientTest {
    /**
     * One success result, shared by every scripted store answer; only its response code is set.
     */
    static final BillingResult OK = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
    Dart dart;
    BillingClient store = mock(BillingClient.class);
    BillingClient realClient;
    /**
     * Reflective handle on GooglePayClient's private billingClient, shared by setup and teardown.
     */
    Field clientField;

    @Before
    public void useStore() throws Exception {
        dart = new Dart();
        clientField = GooglePayClient.class.getDeclaredField("billingClient");
        clientField.setAccessible(true);
        // Saved before the swap so that teardown can put it back. Every test reaches the client
        // through GooglePayClient.get(), so a mock left in place would carry over into later
        // tests.
        realClient = (BillingClient) clientField.get(GooglePayClient.get());
        clientField.set(GooglePayClient.get(), store);
    }

    @After
    public void backToTheClient() throws Exception {
        clientField.set(GooglePayClient.get(), realClient);
    }

    /**
     * Builds a Purchase from the JSON the billing library parses. The order id and token come from
     * productId: "listed" gives token "tok-listed", which the verifications below match on.
     */
    static Purchase purchase(String productId, boolean acknowledged) throws Exception {
        return new Purchase("{\"orderId\":\"o-" + productId + "\",\"productId\":\"" + productId + "\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"tok-" + productId + "\",\"quantity\":1,\"acknowledged\":" + acknowledged + "}", "sig");
    }

    @Test
    public void acknowledgedPurchasesArePaidListedOnesAcknowledgedOthersConsumed() throws Exception {
        List<Purchase> inApp = List.of(purchase("paid", true), purchase("listed", false), purchase("other", false));
        // Counts queryPurchasesAsync calls: only the first answer carries the three purchases, and
        // every later one is empty.
        int[] calls = {0};
        doAnswer(invocation -> {
            // the first query asks for in-app products, the second for subscriptions
            ((PurchasesResponseListener) invocation.getArgument(1)).onQueryPurchasesResponse(OK, calls[0]++ == 0 ? inApp : List.of());
            return null;
        }).when(store).queryPurchasesAsync(any(QueryPurchasesParams.class), any(PurchasesResponseListener.class));

        GooglePayClient pay = GooglePayClient.get();
        // Only "listed" is named for acknowledgement. "other", which is unacknowledged and not
        // named, is expected to be consumed. "paid", already acknowledged, is expected to be left
        // alone and reported paid.
        pay.setAcknowledgeProductIds("listed");
        // Completes before returning because the mock answers inside each query, so the assertions
        // can follow at once.
        pay.queryAlreadyBuy();
        assertTrue(pay.isPaySuccess("paid"));
        assertFalse(pay.isPaySuccess("listed"));
        verify(store).acknowledgePurchase(argThat(p -> p.getPurchaseToken().equals("tok-listed")), any());
        verify(store).consumeAsync(argThat(p -> p.getPurchaseToken().equals("tok-other")), any());
        // times(1) on top of the matched checks proves that "paid" was neither acknowledged nor
        // consumed, and that nothing ran twice.
        verify(store, times(1)).acknowledgePurchase(any(), any());
        verify(store, times(1)).consumeAsync(any(), any());
    }

    @Test
    public void nullCallBackKeepsTheAppsWhichPassesCodesToDart() {
        GooglePayClient pay = GooglePayClient.get();
        // A null callback must not stop the result from reaching dart. Code 7 with a null purchase
        // list goes straight into the listener and is expected as the text "onPayPurchasesUpdated
        // 7".
        pay.setPayCallBack(null);
        pay.purchasesUpdatedListener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(7).build(), null);
        assertTrue(dart.waitFor("onPayPurchasesUpdated 7", 1000));
    }

    @Test
    public void buyWithoutProductsLaunchesNothing() {
        doAnswer(invocation -> {
            ((ProductDetailsResponseListener) invocation.getArgument(1)).onProductDetailsResponse(OK, List.of());
            return null;
        }).when(store).queryProductDetailsAsync(any(QueryProductDetailsParams.class), any(ProductDetailsResponseListener.class));
        // Set only if the in-app buy reports failure through its callback; an empty product list
        // is expected not to count as one.
        boolean[] failed = {false};
        new PaySubTool().buy();
        new PayInAppTool().buy(() -> failed[0] = true);
        dart.pump(100);
        // Each of the two tools asks for product details once, and with an empty answer neither
        // launches a billing flow.
        verify(store, times(2)).queryProductDetailsAsync(any(), any());
        verify(store, never()).launchBillingFlow(any(), any());
        assertFalse(failed[0]);
    }
}
