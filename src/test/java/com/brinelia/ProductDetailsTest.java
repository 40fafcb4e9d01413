/*
 * Drives the product details screen under Robolectric against the local shop server that ShopTest
 * starts before each test, and checks both what the screen shows and what the server recorded in
 * its quotes, products and subscriptions. open builds the activity for a product id and waits
 * until the product name is filled in, and then each test clicks views and reads the results.
 * Several tests call open again for another product, which replaces screen. The shared
 * preferences, with quoteId and cartCount, persist for the whole test, so a later add joins the
 * quote that an earlier add created. The cart screen and the image viewer are built by hand from
 * the intent that a click leaves behind, and the options popup is found as the latest PopupWindow.
 */
package com.brinelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.brinelia.activity.CartProduct;
import com.brinelia.activity.ProductDetails;
import com.brinelia.activity.ViewPagerDemo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ProductDetailsTest extends ShopTest {
    /**
     * The activity from the most recent open; text and visibility always read from it, so they
     * follow each reopen.
     */
    private ProductDetails screen;

    /**
     * setup() runs the activity through create, start and resume, but the product fields stay
     * empty until the shop's answer is shown. The wait on a non-empty name is what lets every
     * later assertion see loaded data rather than the bare layout.
     */
    private void open(String proId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetails.class);
        intent.putExtra("proId", proId);
        screen = Robolectric.buildActivity(ProductDetails.class, intent).setup().get();
        waitUntil(() -> text(R.id.productname).length() > 0);
    }

    /**
     * Casts without a check, so the id must name a TextView or a subclass of it, or the call
     * throws ClassCastException.
     */
    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void showsTheProductItsAttributesAndRelatedProducts() throws Exception {
        open("101");
        assertEquals("Plain Tee", text(R.id.productname));
        assertEquals("15.00", text(R.id.productprice));
        assertEquals("A plain cotton tee.", text(R.id.productshortdescription));
        assertEquals("A soft everyday tee in plain red cotton.", text(R.id.productdescription));
        // Product 101 has no special price and is in stock, so the special price row is hidden,
        // add to cart is offered and the out-of-stock block is gone.
        assertEquals(View.GONE, visibility(R.id.spclpricelayout));
        assertEquals(View.VISIBLE, visibility(R.id.bt_addtocart));
        assertEquals(View.GONE, visibility(R.id.notinstock));
        TableLayout attributes = (TableLayout) screen.findViewById(R.id.tl_attributes);
        // The test expects exactly two rows and reads the second one; within that row the label is
        // child 0 and the value is child 2, so child 1 is skipped.
        assertEquals(2, attributes.getChildCount());
        TableRow fit = (TableRow) attributes.getChildAt(1);
        assertEquals("Fit", ((TextView) fit.getChildAt(0)).getText().toString());
        assertEquals("Regular", ((TextView) fit.getChildAt(2)).getText().toString());
        // names first lays the RecyclerView out at 1000 by 10000, so every related product is
        // bound as a child and not only the ones that fit on screen.
        assertEquals(Arrays.asList("Colour Tee", "Leather Boots"), names((RecyclerView) screen.findViewById(R.id.relatedproducts)));
    }

    @Test
    public void specialPriceNoSectionsAndOutOfStock() throws Exception {
        // Three products are checked in one test; each open replaces screen, so each group of
        // assertions reads the product opened just before it.
        open("106");
        assertEquals("30.00", text(R.id.productspclprice));
        assertEquals(View.VISIBLE, visibility(R.id.spclpricelayout));
        // The regular price is kept on screen but struck through, so the test checks the paint
        // flag bit instead of the text.
        assertTrue((((TextView) screen.findViewById(R.id.productprice)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals(View.GONE, visibility(R.id.ll_relatedproducts));

        open("107");
        // For 107, both the attribute table and the related products section are expected to be
        // hidden.
        assertEquals(View.GONE, visibility(R.id.tablelayout));
        assertEquals(View.GONE, visibility(R.id.ll_relatedproducts));

        open("105");
        // An out-of-stock product shows the message and the notify block, and it loses the add
        // button.
        assertEquals("Product is out of stock", text(R.id.outofstocktext));
        assertEquals(View.VISIBLE, visibility(R.id.notinstock));
        assertEquals(View.GONE, visibility(R.id.bt_addtocart));
    }

    @Test
    public void addingASimpleProductFillsTheCartAndTheBadge() throws Exception {
        open("101");
        // The add is a round trip to the shop, and quoteId appears in the preferences only after
        // the answer arrives, so the count is read after this wait.
        screen.findViewById(R.id.bt_addtocart).performClick();
        waitUntil(() -> prefs().contains("quoteId"));
        String quoteId = prefs().getString("quoteId", null);
        assertEquals("1", prefs().getString("cartCount", null));
        // Reads the quote held on the server to prove that the product id was actually sent,
        // beyond the local count.
        assertEquals("101", shop.quotes.get(quoteId).getJSONArray("items").getJSONObject(0).getString("proId"));
        // The cart badge is the action view of the notification menu item; its second child holds
        // the count text.
        ViewGroup badge = (ViewGroup) ((Toolbar) screen.findViewById(R.id.commontoolbar)).getMenu().findItem(R.id.notification).getActionView();
        assertEquals("1", ((TextView) badge.getChildAt(1)).getText().toString());

        screen.findViewById(R.id.bt_gotocart).performClick();
        // getNextStartedActivity only records the intent, so the cart screen is built from that
        // same intent to receive its extras.
        Intent cart = shadowOf(screen).getNextStartedActivity();
        assertEquals(CartProduct.class.getName(), cart.getComponent().getClassName());
        CartProduct cartScreen = Robolectric.buildActivity(CartProduct.class, cart).setup().get();
        final RecyclerView items = (RecyclerView) cartScreen.findViewById(R.id.rv_cartproduct);
        // The cart list fills after its own request to the shop, so the test waits for exactly one
        // row before reading the names.
        waitUntil(() -> items.getAdapter().getItemCount() == 1);
        assertEquals(Arrays.asList("Plain Tee"), names(items));
    }

    /**
     * For a product with options, add to cart opens a popup instead of adding. The popup is taken
     * as the latest PopupWindow the application shadow recorded, and the wait covers the sizes
     * arriving. This helper only makes sense for such a product, because otherwise no fresh popup
     * exists.
     */
    private View openOptions() throws Exception {
        screen.findViewById(R.id.bt_addtocart).performClick();
        final View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        waitUntil(() -> ((RecyclerView) popup.findViewById(R.id.rv_size)).getChildCount() > 0);
        return popup;
    }

    /**
     * Reads the first item of the quote whose id is stored in the preferences; it throws if
     * nothing has been added yet, because the quote is then null or its items are empty.
     */
    private JSONObject optionsInCart() throws Exception {
        JSONObject quote = shop.quotes.get(prefs().getString("quoteId", null));
        return quote.getJSONArray("items").getJSONObject(0).getJSONObject("options");
    }

    @Test
    public void addingWithOptionsSendsTheChosenColourAndSize() throws Exception {
        open("102");
        View popup = openOptions();
        RecyclerView colours = (RecyclerView) popup.findViewById(R.id.rv_colors);
        RecyclerView sizes = (RecyclerView) popup.findViewById(R.id.rv_size);
        // Two colours and three sizes are offered, and the first of each is preselected, which is
        // why the labels start as Red and S.
        assertEquals(2, colours.getAdapter().getItemCount());
        assertEquals(3, sizes.getAdapter().getItemCount());
        assertEquals("Red", ((TextView) popup.findViewById(R.id.textcolor)).getText().toString());
        assertEquals("S", ((TextView) popup.findViewById(R.id.textsize)).getText().toString());
        // Clicking the second child of each list changes the selection, and the labels follow it
        // to Blue and M.
        colours.getChildAt(1).performClick();
        sizes.getChildAt(1).performClick();
        assertEquals("Blue", ((TextView) popup.findViewById(R.id.textcolor)).getText().toString());
        assertEquals("M", ((TextView) popup.findViewById(R.id.textsize)).getText().toString());
        popup.findViewById(R.id.bt_dialogaddtocart).performClick();
        waitUntil(() -> prefs().contains("quoteId"));
        // The item's options are compared as text, so both the ids sent for Blue and M and the
        // order of their keys must match.
        assertEquals("{\"92\":\"16\",\"93\":\"22\"}", optionsInCart().toString());
        // After a successful add the popup shows its go-to-cart button.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.bt_dialoggotocart).getVisibility());

        // Product 104 offers sizes but no colours, so the colour row hides and the default size
        // alone is sent. It is stored as the second item of the same quote, which makes cartCount
        // go from 1 to 2.
        open("104");
        popup = openOptions();
        assertEquals(View.GONE, popup.findViewById(R.id.ll_colorlayout).getVisibility());
        popup.findViewById(R.id.bt_dialogaddtocart).performClick();
        waitUntil(() -> "2".equals(prefs().getString("cartCount", null)));
        JSONObject quote = shop.quotes.get(prefs().getString("quoteId", null));
        assertEquals("{\"94\":\"41\"}", quote.getJSONArray("items").getJSONObject(1).getJSONObject("options").toString());
    }

    @Test
    public void aSizeThatIsNotAvailableBringsTheAddButtonBack() throws Exception {
        open("102");
        final View popup = openOptions();
        ((RecyclerView) popup.findViewById(R.id.rv_size)).getChildAt(2).performClick();
        popup.findViewById(R.id.bt_dialogaddtocart).performClick();
        // The refusal shows only as a toast, so the wait is on the toast's text.
        waitUntil(() -> "Product's size is not available".equals(ShadowToast.getTextOfLatestToast()));
        // The popup's buttons return to their state before the add, so the user can choose again.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.bt_dialogaddtocart).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.bt_dialoggotocart).getVisibility());
        // A quote exists on the shop but holds no items, so the refused add stored nothing.
        assertTrue(shop.quotes.values().iterator().next().getJSONArray("items").length() == 0);
    }

    @Test
    public void aSimpleProductAddsAfterAnotherProductsOptionsAndComesBackWhenSoldOut() throws Exception {
        // Opens the options popup for 102 and leaves it, then checks that a simple product opened
        // afterwards still adds directly without a popup.
        open("102");
        openOptions();
        open("101");
        screen.findViewById(R.id.bt_addtocart).performClick();
        waitUntil(() -> prefs().contains("quoteId"));
        assertEquals("101", shop.quotes.get(prefs().getString("quoteId", null)).getJSONArray("items").getJSONObject(0).getString("proId"));

        open("103");
        // Stock is taken away on the server after the screen has loaded 103 as in stock. The app
        // therefore still offers add to cart, and only the shop's answer refuses it.
        shop.products.get("103").put("inStock", false);
        screen.findViewById(R.id.bt_addtocart).performClick();
        waitUntil(() -> "Product's size is not available".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal, add to cart is offered again and go to cart stays hidden.
        assertEquals(View.VISIBLE, visibility(R.id.bt_addtocart));
        assertEquals(View.GONE, visibility(R.id.bt_gotocart));
    }

    @Test
    public void notifyMeChecksTheEmailAndKeepsTheSubscription() throws Exception {
        open("105");
        final EditText email = (EditText) screen.findViewById(R.id.et_notifyemailid);
        screen.findViewById(R.id.bt_notifyme).performClick();
        // String.valueOf turns a missing error into the text null, so a field without an error
        // fails the comparison instead of throwing.
        assertEquals("Enter Email ID", String.valueOf(email.getError()));
        email.setText("abc");
        screen.findViewById(R.id.bt_notifyme).performClick();
        assertEquals("Invalid Email", String.valueOf(email.getError()));
        email.setText("asha@example.com");
        screen.findViewById(R.id.bt_notifyme).performClick();
        // The field is emptied once the shop has accepted the subscription, so an empty field is
        // the signal to wait for.
        waitUntil(() -> email.length() == 0);
        // Checks the form fields that the shop stored for the first subscription: the product id
        // and the email as typed.
        assertEquals("105", shop.subscriptions.get(0).get("product"));
        assertEquals("asha@example.com", shop.subscriptions.get(0).get("subscription_email"));
        // The confirmation is a dialog, and its ok button dismisses it.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        notice.findViewById(R.id.oknotify).performClick();
        assertTrue(!notice.isShowing());
    }

    @Test
    public void tappingTheImageShowsItInTheViewer() throws Exception {
        open("102");
        screen.findViewById(R.id.productimage).performClick();
        Intent viewer = shadowOf(screen).getNextStartedActivity();
        assertEquals(ViewPagerDemo.class.getName(), viewer.getComponent().getClassName());
        // The viewer is built from the recorded intent, and its pager is expected to hold one page
        // for this product.
        final ViewPager pager = (ViewPager) Robolectric.buildActivity(ViewPagerDemo.class, viewer).setup().get().findViewById(R.id.viewpager);
        waitUntil(() -> pager.getChildCount() == 1);
        // With a single page, child 0 is the image. waitUntil keeps running the looper and the
        // clock, which lets the image request to the shop complete.
        final ImageView image = (ImageView) pager.getChildAt(0);
        // Picasso shows the placeholder as it is, and the loaded image in its own drawable.
        waitUntil(() -> image.getDrawable() != null && image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
    }
}
