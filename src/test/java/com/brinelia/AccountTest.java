/*
 * Drives the saved-address and order-history screens through Robolectric and checks each outcome
 * both on screen and by posting to the shop's API directly. Each test builds its screen, then uses
 * waitUntil because the list fills only after the shop's reply arrives. Rows are read through the
 * text helper, and deletions go through the deleteRow helper, which taps a row's delete link and
 * confirms the dialog it opens.
 */
package com.brinelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinelia.activity.AddressList;
import com.brinelia.activity.OrderList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountTest extends ShopTest {

    /**
     * Reads the text of the view with this id inside one list row; a view that is not a TextView
     * throws ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The row is a child index of the laid-out ListView, not an adapter position. The positive
     * button is looked up on the latest AlertDialog, so the delete link must have opened that
     * dialog first.
     */
    private static void deleteRow(ListView list, int row) {
        list.getChildAt(row).findViewById(R.id.tv_deleteaddress).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void savedAddressesAreListedAndDeletedOnTheShop() throws Exception {
        signIn();
        AddressList screen = Robolectric.buildActivity(AddressList.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_address);
        LinearLayout empty = (LinearLayout) screen.findViewById(R.id.ll_noaddress);
        // Waits on the child count rather than the adapter count, because getChildAt returns rows
        // only after they are laid out.
        waitUntil(() -> list.getChildCount() == 2);
        View first = list.getChildAt(0);
        assertEquals("Asha", text(first, R.id.tv_firstname));
        assertEquals("Rao", text(first, R.id.tv_lastname));
        // The full address joins company, street, city, region and country-postcode with ", \n";
        // the next check splits on that separator to pick out the street of the second row.
        assertEquals("Rao Traders, \n12 MG Road, \nBengaluru, \nKarnataka, \nIN - 560001", text(first, R.id.tv_fulladdress));
        assertEquals("9876543210", text(first, R.id.tv_mobile));
        assertEquals("0801234567", text(first, R.id.tv_fax));
        assertEquals("4 Beach Road", text(list.getChildAt(1), R.id.tv_fulladdress).split(", \n")[1]);

        deleteRow(list, 0);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        // Asks the shop itself rather than the screen, so the check proves the delete reached the
        // server and not only the adapter.
        String saved = post("customer/getaddress", "cusId", "7");
        assertFalse(saved.contains("12 MG Road"));
        assertTrue(saved.contains("4 Beach Road"));
        assertEquals(View.GONE, empty.getVisibility());

        // The adapter count drops before the list lays out its rows again, so the test waits for
        // one laid-out child before tapping row 0 a second time.
        waitUntil(() -> list.getChildCount() == 1);
        deleteRow(list, 0);
        waitUntil(() -> list.getAdapter().getCount() == 0);
        // With no addresses left, the shop answers the string "0-result" in place of an array, and
        // the screen shows its empty panel.
        assertEquals("0-result", new JSONObject(post("customer/getaddress", "cusId", "7")).getString("address"));
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No address saved", ((TextView) empty.getChildAt(0)).getText().toString());
    }

    @Test
    public void twoDeletesAnsweredLateEachRemoveTheirOwnRow() throws Exception {
        signIn();
        AddressList screen = Robolectric.buildActivity(AddressList.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_address);
        waitUntil(() -> list.getChildCount() == 2);
        // Both deletes are tapped while this thread holds the lock on shop, so the test expects
        // both replies to come only after both taps; each reply must still remove its own row,
        // leaving zero. Idling the main looper between taps lets the first dialog finish before
        // the second row is tapped.
        synchronized (shop) {
            deleteRow(list, 0);
            shadowOf(Looper.getMainLooper()).idle();
            deleteRow(list, 1);
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals("0-result", new JSONObject(post("customer/getaddress", "cusId", "7")).getString("address"));
    }

    @Test
    public void withoutSavedAddressesTheScreenSaysSo() throws Exception {
        // No signIn here, so the screen has no saved addresses to list and must show the empty
        // panel over a list of zero items.
        AddressList screen = Robolectric.buildActivity(AddressList.class).setup().get();
        final LinearLayout empty = (LinearLayout) screen.findViewById(R.id.ll_noaddress);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, ((ListView) screen.findViewById(R.id.lv_address)).getCount());
    }

    @Test
    public void orderHistoryListsAnOrderPlacedOnTheShop() throws Exception {
        signIn();
        // Builds the order through the API: two of product 101 go into a new quote (an empty
        // quoteId), the quote gets billing address 1, shipping address 2 and its methods, and then
        // it is placed; the returned order_id is what the row must show.
        String quoteId = new JSONObject(post("cart/addtocart", "cusId", "7", "quoteId", "",
                "products", "[{\"proId\":\"101\",\"proQty\":\"2\",\"options\":{}}]")).getString("quoteId");
        post("checkout/quote_address", "quoteId", quoteId, "cusId", "7", "data", "{\"billing_address_id\":\"1\","
                + "\"shipping_address_id\":\"2\",\"shipping_method\":\"flatrate_flatrate\",\"payment_method\":\"cashondelivery\"}");
        String orderId = new JSONObject(post("checkout/place_order", "cusId", "7", "quoteId", quoteId)).getString("order_id");

        OrderList screen = Robolectric.buildActivity(OrderList.class).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.lv_orders);
        waitUntil(() -> list.getChildCount() == 1);
        View row = list.getChildAt(0);
        assertEquals(orderId, text(row, R.id.tv_orderidtext));
        assertEquals("2", text(row, R.id.tv_orderquantitytext));
        assertEquals("35.00", text(row, R.id.tv_orderamttext));
        // The row shows the shipping address, id 2 (4 Beach Road), on one line as name, street,
        // city, region - postcode, country.
        assertEquals("Asha Rao, 4 Beach Road, Kochi, Kerala - 682001, IN", text(row, R.id.tv_orderaddresstext));
        assertEquals("pending", text(row, R.id.tv_orderstatustext));
    }
}
