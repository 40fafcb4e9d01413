/*
 * Tests the cart screen, the checkout screen with its new-address dialog checks, and the hand-off
 * to PayUMoneyActivity, asserting both on screen and on the orders the shop records. The screen
 * field holds the Checkout activity that openCheckout builds, and group, choose, submitExpecting
 * and placedOrder all read it, so openCheckout must run before them. fillCart seeds a two-item
 * cart through the API and stores its quote id in preferences, as the product screen does. The
 * @After hook clears the PayUmoney paid flag, so one test's payment result cannot carry into the
 * next.
 */
package com.brinelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brinelia.activity.CartProduct;
import com.brinelia.activity.Checkout;
import com.brinelia.activity.PayUMoneyActivity;
import com.brinelia.activity.ThankYouScreen;
import com.brinelia.standin.PayUmoney;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class CheckoutTest extends ShopTest {
    private Checkout screen;

    @After
    public void unpaid() {
        PayUmoney.setPaid(false);
    }

    /** Puts a Plain Tee and a red S Colour Tee into a cart on the shop, as ProductDetails does. */
    private void fillCart(String cusId) throws Exception {
        // The first add sends an empty quoteId, so the shop opens a new quote and returns its id;
        // the second add reuses that id, so both items land in one cart, the second with two
        // option pairs.
        String quoteId = new JSONObject(post("cart/addtocart", "cusId", cusId, "quoteId", "",
                "products", "[{\"proId\":\"101\",\"proQty\":\"1\",\"options\":{\"\":\"\"}}]")).getString("quoteId");
        post("cart/addtocart", "cusId", cusId, "quoteId", quoteId,
                "products", "[{\"proId\":\"102\",\"proQty\":\"1\",\"options\":{\"92\":\"15\",\"93\":\"21\"}}]");
        // commit() writes synchronously, so the quote id is stored before any screen is built.
        prefs().edit().putString("quoteId", quoteId).commit();
    }

    private void openCheckout(String cusId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Checkout.class);
        intent.putExtra("cusId", cusId);
        screen = Robolectric.buildActivity(Checkout.class, intent).setup().get();
        // Waits until the payment section's last child is a RadioGroup, which shows that the
        // shop's methods have been laid out and choices can be made.
        waitUntil(() -> group(R.id.layoutpaymentdynamicdata) != null);
    }

    /**
     * Returns the section's last child when it is a RadioGroup and null otherwise, so it also
     * serves as a readiness test. It assumes the radio group comes after every other child of the
     * section.
     */
    private RadioGroup group(int section) {
        LinearLayout layout = (LinearLayout) screen.findViewById(section);
        View last = layout.getChildAt(layout.getChildCount() - 1);
        return last instanceof RadioGroup ? (RadioGroup) last : null;
    }

    /**
     * Clicks the index-th radio button of the section; if the section has no group yet, group
     * returns null and this throws NullPointerException.
     */
    private void choose(int section, int index) {
        group(section).getChildAt(index).performClick();
    }

    /**
     * Taps submit and compares only the latest toast. The guest test shows the checks coming in
     * the order billing address, shipping address, shipping method, payment method.
     */
    private void submitExpecting(String message) {
        screen.findViewById(R.id.bt_submitdetailsandcontinue).performClick();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Success shows as the checkout finishing, and the order is then taken as the newest entry of
     * shop.orders, so no other order may be placed in between.
     */
    private JSONObject placedOrder() throws Exception {
        screen.findViewById(R.id.bt_submitdetailsandcontinue).performClick();
        waitUntil(() -> screen.isFinishing());
        return shop.orders.get(shop.orders.size() - 1);
    }

    /**
     * Opens the add-address dialog from the given link and waits until the country field has an
     * adapter, that is, until the country list has arrived.
     */
    private Dialog addressDialog(int opener) throws Exception {
        screen.findViewById(opener).performClick();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        waitUntil(() -> field(dialog, R.id.et_country).getAdapter() != null);
        return dialog;
    }

    /**
     * Used for the country and state fields, which are AutoCompleteTextViews; the other fields are
     * typed into as plain EditTexts.
     */
    private static AutoCompleteTextView field(Dialog dialog, int id) {
        return (AutoCompleteTextView) dialog.findViewById(id);
    }

    /** Picks the entry from the field's drop-down list, as a tap on its row does. */
    private static void pick(AutoCompleteTextView field, String entry) {
        // A throwaway ListView carries the field's own adapter, because the item-click listener
        // receives a parent view and may read the item through it; position and id are both passed
        // the index.
        ListView dropDown = new ListView(field.getContext());
        dropDown.setAdapter(field.getAdapter());
        // Every row whose entry matches is clicked. With no match nothing is clicked, and the
        // final assertion fails.
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            if (field.getAdapter().getItem(i).equals(entry)) {
                field.getOnItemClickListener().onItemClick(dropDown, null, i, i);
            }
        }
        assertEquals(entry, field.getText().toString());
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Taps add and reads the named field's error. String.valueOf turns a missing error into
     * "null", so the failure shows as a plain mismatch.
     */
    private static void addExpecting(Dialog dialog, int id, String error) {
        dialog.findViewById(R.id.bt_addaddress).performClick();
        assertEquals(error, String.valueOf(((EditText) dialog.findViewById(id)).getError()));
    }

    /** Fills a new-address dialog with valid entries but for country, state and mobile. */
    private static void fillName(Dialog dialog, String city) {
        // A pin code of 682011 has six digits and passes the pin check that a single "x" fails.
        type(dialog, R.id.et_firstname, "Ravi");
        type(dialog, R.id.et_lastname, "Kumar");
        type(dialog, R.id.et_address1, "Kumar Stores");
        type(dialog, R.id.et_address2, "7 Lake View");
        type(dialog, R.id.et_city, city);
        type(dialog, R.id.et_pincode, "682011");
    }

    @Test
    public void cartListsItsItemsAndLeadsToCheckout() throws Exception {
        signIn();
        fillCart("7");
        CartProduct cart = Robolectric.buildActivity(CartProduct.class).setup().get();
        final RecyclerView items = (RecyclerView) cart.findViewById(R.id.rv_cartproduct);
        // The cart fills asynchronously, so the test waits for two adapter items; names() reads
        // them in adapter order.
        waitUntil(() -> items.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Plain Tee", "Colour Tee"), names(items));
        // Checkout is started with the customer id passed as the "cusId" string extra.
        cart.findViewById(R.id.bt_checkout).performClick();
        Intent checkout = shadowOf(cart).getNextStartedActivity();
        assertEquals(Checkout.class.getName(), checkout.getComponent().getClassName());
        assertEquals("7", checkout.getStringExtra("cusId"));
    }

    @Test
    public void guestChecksTheAddressFormsAndPlacesTheOrder() throws Exception {
        // Guest flow: the cart is filled under an empty customer id, and checkout is opened with a
        // null cusId extra.
        fillCart("");
        openCheckout(null);
        submitExpecting("Add Billing address");

        Dialog billing = addressDialog(R.id.tv_addbill);
        // For each required field in turn, add is tapped while the field is still empty, then "x"
        // is typed so the next field's error can come up; this shows the dialog checks the fields
        // in this order.
        int[] required = {R.id.et_firstname, R.id.et_lastname, R.id.et_address1, R.id.et_address2, R.id.et_city, R.id.et_pincode};
        for (int id : required) {
            addExpecting(billing, id, "Field Required");
            type(billing, id, "x");
        }
        // With all six fields holding "x", the next error is the pin code check, since "x" is not
        // a valid pin.
        addExpecting(billing, R.id.et_pincode, "Invalid Pin-code");
        fillName(billing, "Kochi");
        addExpecting(billing, R.id.et_country, "Please select your country");
        // The state field stays disabled until a country has been picked.
        assertTrue(!field(billing, R.id.et_state).isEnabled());
        pick(field(billing, R.id.et_country), "India");
        final AutoCompleteTextView state = field(billing, R.id.et_state);
        waitUntil(() -> state.getAdapter() != null);
        // Picking India loads a state list of three entries, and the state must then be picked
        // from it.
        assertEquals(3, state.getAdapter().getCount());
        addExpecting(billing, R.id.et_state, "Please select your state");
        pick(state, "Kerala");
        addExpecting(billing, R.id.et_mobile, "Field Required");
        type(billing, R.id.et_mobile, "98765");
        addExpecting(billing, R.id.et_mobile, "Invalid Mobile");
        type(billing, R.id.et_mobile, "9876501234");
        billing.findViewById(R.id.bt_addaddress).performClick();
        assertTrue(!billing.isShowing());
        submitExpecting("Add Shipping address");

        Dialog shipping = addressDialog(R.id.tv_addship);
        fillName(shipping, "Singapore");
        // For Singapore the test waits only for the state field to become enabled and then types
        // the state instead of picking it from a list.
        pick(field(shipping, R.id.et_country), "Singapore");
        waitUntil(() -> field(shipping, R.id.et_state).isEnabled());
        type(shipping, R.id.et_state, "Central");
        type(shipping, R.id.et_mobile, "6591234567");
        shipping.findViewById(R.id.bt_addaddress).performClick();
        // Once both addresses are set, the next check is the shipping method; index 1 is the
        // method the order later records as "express_express".
        submitExpecting("Select Shipping Method");
        choose(R.id.layoutshippingdynamicdata, 1);
        submitExpecting("Select Payment method");
        choose(R.id.layoutpaymentdynamicdata, 0);

        JSONObject order = placedOrder();
        // The orders carry country ids: IN for the India billing address and SG for the Singapore
        // shipping address.
        assertEquals("IN", order.getJSONObject("billing").getString("country_id"));
        assertEquals("Kerala", order.getJSONObject("billing").getString("region"));
        assertEquals("SG", order.getJSONObject("shipping").getString("country_id"));
        assertEquals("express_express", order.getString("shipping_method"));
        assertEquals("cashondelivery", order.getString("payment_method"));
        // The same two-item cart totals 47.00 with the second shipping method, here and in the
        // PayUmoney test, and 40.00 with the first.
        assertEquals("47.00", order.getString("amount"));
        // Customer 7 still has exactly two saved addresses, so a guest's new addresses are not
        // added to that account.
        assertEquals(2, new JSONObject(post("customer/getaddress", "cusId", "7")).getJSONArray("address").length());
        Intent thanks = shadowOf(screen).getNextStartedActivity();
        assertEquals(ThankYouScreen.class.getName(), thanks.getComponent().getClassName());
        // The thank-you screen, built from the intent Checkout started, must show the placed
        // order's id.
        ThankYouScreen thankYou = Robolectric.buildActivity(ThankYouScreen.class, thanks).setup().get();
        assertTrue(((TextView) thankYou.findViewById(R.id.tv_thankyou)).getText().toString().contains(order.getString("order_id")));
    }

    @Test
    public void signedInCustomerPicksSavedAddresses() throws Exception {
        signIn();
        fillCart("7");
        openCheckout("7");
        // For a signed-in customer each saved address becomes one radio button, two here.
        assertEquals(2, group(R.id.billing_address_formlayout).getChildCount());
        // Index 1 of the shipping group is the 4 Beach Road address, and index 0 is 12 MG Road, as
        // the placed order confirms.
        assertTrue(((TextView) group(R.id.shipping_address_formlayout).getChildAt(1)).getText().toString().contains("4 Beach Road"));
        choose(R.id.shipping_address_formlayout, 0);
        choose(R.id.layoutshippingdynamicdata, 0);
        choose(R.id.layoutpaymentdynamicdata, 0);
        // Shipping and both methods are already chosen, so only the billing check is left to fail.
        submitExpecting("Select Billing address");
        choose(R.id.billing_address_formlayout, 1);

        JSONObject order = placedOrder();
        assertEquals("4 Beach Road", order.getJSONObject("billing").getString("street"));
        assertEquals("12 MG Road", order.getJSONObject("shipping").getString("street"));
        assertEquals("40.00", order.getString("amount"));
        assertEquals(ThankYouScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInCustomerWithoutSavedAddressesSavesTheNewBillingAddress() throws Exception {
        signIn();
        // Deletes both saved addresses through the API, so checkout has none to offer and the
        // add-address dialog must be used.
        post("customer/deleteaddress", "addressId", "1");
        post("customer/deleteaddress", "addressId", "2");
        fillCart("7");
        openCheckout("7");
        Dialog billing = addressDialog(R.id.tv_addbill);
        fillName(billing, "Kochi");
        pick(field(billing, R.id.et_country), "United States");
        final AutoCompleteTextView state = field(billing, R.id.et_state);
        waitUntil(() -> state.getAdapter() != null);
        pick(state, "Texas");
        type(billing, R.id.et_mobile, "5125550100");
        billing.findViewById(R.id.bt_addaddress).performClick();
        // For a signed-in customer the new billing address is saved on the shop, shown by the
        // "Address added" toast, and is then read back as the account's first address.
        waitUntil(() -> "Address added".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject saved = new JSONObject(post("customer/getaddress", "cusId", "7")).getJSONArray("address").getJSONObject(0);
        assertEquals("7 Lake View", saved.getString("street"));
        assertEquals("Texas", saved.getString("region"));
        assertEquals("US", saved.getString("country_id"));
        assertEquals("5125550100", saved.getString("telephone"));
    }

    @Test
    public void payUmoneyGetsTheOrderAndAmountAndOnlyAPaidOrderIsThanked() throws Exception {
        signIn();
        fillCart("7");
        openCheckout("7");
        choose(R.id.billing_address_formlayout, 0);
        choose(R.id.shipping_address_formlayout, 0);
        choose(R.id.layoutshippingdynamicdata, 1);
        choose(R.id.layoutpaymentdynamicdata, 1);
        JSONObject order = placedOrder();
        // Index 1 of the payment group records "payucheckout_shared", and choosing it sends the
        // flow to PayUMoneyActivity instead of the thank-you screen.
        assertEquals("payucheckout_shared", order.getString("payment_method"));
        Intent payment = shadowOf(screen).getNextStartedActivity();
        assertEquals(PayUMoneyActivity.class.getName(), payment.getComponent().getClassName());
        // The payment screen receives the order id and the amount as string extras, here "47.00".
        assertEquals(order.getString("order_id"), payment.getStringExtra("order_id"));
        assertEquals("47.00", payment.getStringExtra("amount"));

        // With the paid flag false, the payment screen shows the not-completed message and starts
        // no activity.
        PayUMoneyActivity unpaid = Robolectric.buildActivity(PayUMoneyActivity.class, payment).setup().get();
        assertEquals("The payment was not completed.", ((TextView) unpaid.findViewById(R.id.tv_paystatus)).getText().toString());
        assertEquals(null, shadowOf(unpaid).getNextStartedActivity());

        PayUmoney.setPaid(true);
        // The same intent run with the paid flag set leads to ThankYouScreen, which receives the
        // same order id.
        PayUMoneyActivity paid = Robolectric.buildActivity(PayUMoneyActivity.class, payment).setup().get();
        Intent thanks = shadowOf(paid).getNextStartedActivity();
        assertEquals(ThankYouScreen.class.getName(), thanks.getComponent().getClassName());
        assertEquals(order.getString("order_id"), thanks.getStringExtra("order_id"));
    }

    @Test
    public void anEmptyCartShowsTheShopsMessageAndClosesCheckout() throws Exception {
        signIn();
        // No fillCart here, so the quote has no items; submitting closes checkout with the shop's
        // message and records no order.
        openCheckout("7");
        choose(R.id.billing_address_formlayout, 0);
        choose(R.id.shipping_address_formlayout, 0);
        choose(R.id.layoutshippingdynamicdata, 0);
        choose(R.id.layoutpaymentdynamicdata, 0);
        screen.findViewById(R.id.bt_submitdetailsandcontinue).performClick();
        waitUntil(() -> screen.isFinishing());
        assertEquals("Your cart is empty", ShadowToast.getTextOfLatestToast());
        assertTrue(shop.orders.isEmpty());
    }
}
