/*
 * Drives the category product list screen under Robolectric against the local shop server. open
 * builds the activity with catId and from=category, keeps its grid and list RecyclerViews, and
 * waits until either products arrive or the empty page shows. Filter and sort are triggered
 * through onOptionsItemSelected with the toolbar's menu items, and the test then works inside the
 * latest dialog or popup window that Robolectric recorded. apply clicks the filter dialog's apply
 * button and waits for the reload. Every check of content or order reads the laid-out children
 * through names.
 */
package com.brinelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinelia.activity.CartProduct;
import com.brinelia.activity.ProductDetails;
import com.brinelia.activity.ProductList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class ProductListTest extends ShopTest {
    /**
     * Reassigned by each open. The grid and the list both live in the layout, and the floating
     * buttons switch which one is visible.
     */
    private ProductList screen;
    private RecyclerView grid, list;

    private void open(String catId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductList.class);
        intent.putExtra("catId", catId);
        intent.putExtra("from", "category");
        screen = Robolectric.buildActivity(ProductList.class, intent).setup().get();
        grid = (RecyclerView) screen.findViewById(R.id.rv_gridproduct);
        list = (RecyclerView) screen.findViewById(R.id.rv_listproduct);
        // Either outcome ends the wait: a category with products fills the grid, and one without
        // products shows blackpage.
        waitUntil(() -> grid.getAdapter().getItemCount() > 0 || screen.findViewById(R.id.blackpage).getVisibility() == View.VISIBLE);
    }

    /**
     * Looks the item up in the toolbar's menu; findItem gives null when no item has that id.
     */
    private MenuItem menuItem(int id) {
        return ((Toolbar) screen.findViewById(R.id.commontoolbar)).getMenu().findItem(id);
    }

    /**
     * Calls the handler directly instead of clicking the menu item. The filter dialog is taken as
     * the latest dialog, so any dialog opened after it would be picked instead.
     */
    private LinearLayout openFilter() {
        screen.onOptionsItemSelected(menuItem(R.id.action_filter));
        return (LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.ll_filterlist);
    }

    /**
     * Searches by visible text. Group headings are plain TextViews, not CheckBoxes, so they are
     * skipped. It returns null when no box has the label, which makes a caller's setChecked throw.
     */
    private static CheckBox option(LinearLayout filters, String label) {
        for (int i = 0; i < filters.getChildCount(); i++) {
            View option = filters.getChildAt(i);
            if (option instanceof CheckBox && ((CheckBox) option).getText().toString().equals(label)) {
                return (CheckBox) option;
            }
        }
        return null;
    }

    private void apply() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_applyfilter).performClick();
        // Because && binds tighter than ||, this reads as (dialog closed and grid not empty) or
        // empty page shown. A choice that matches nothing therefore ends the wait through
        // blackpage.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && grid.getAdapter().getItemCount() > 0
                || screen.findViewById(R.id.blackpage).getVisibility() == View.VISIBLE);
    }

    @Test
    public void categoryShowsInAGridAndAListAndOpensAProduct() throws Exception {
        open("11");
        // The grid lays products out in two columns.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(Arrays.asList("Plain Tee", "Colour Tee", "Linen Shirt"), names(grid));
        // fablist switches to the list and fabgrid switches back; both views show the same three
        // products in the same order.
        screen.findViewById(R.id.fablist).performClick();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(Arrays.asList("Plain Tee", "Colour Tee", "Linen Shirt"), names(list));
        screen.findViewById(R.id.fabgrid).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        // Back on the grid, the button for the list view is offered again.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fablist).getVisibility());

        // The second child is Colour Tee, as the names above show, so the started intent carries
        // its id, 102.
        grid.getChildAt(1).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("102", details.getStringExtra("proId"));
    }

    @Test
    public void filterNarrowsClearsAndShowsTheEmptyPage() throws Exception {
        open("11");
        openFilter();
        // Cancelling the dialog without applying leaves the grid unchanged.
        ShadowDialog.getLatestDialog().cancel();
        assertEquals(Arrays.asList("Plain Tee", "Colour Tee", "Linen Shirt"), names(grid));
        LinearLayout filters = openFilter();
        // The first child is a group heading, and that group's options follow it as check boxes.
        assertEquals("Material", ((TextView) filters.getChildAt(0)).getText().toString());
        assertEquals("Cotton", ((CheckBox) filters.getChildAt(1)).getText().toString());
        // Clear filter is hidden while no choice is applied.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_clearfilter).getVisibility());
        // Ticking Linen and applying leaves only Linen Shirt.
        option(filters, "Linen").setChecked(true);
        apply();
        assertEquals(Arrays.asList("Linen Shirt"), names(grid));

        filters = openFilter();
        // The dialog is rebuilt with the applied choice still ticked.
        assertTrue(option(filters, "Linen").isChecked());
        option(filters, "Linen").setChecked(false);
        apply();
        // Unticking the only choice and applying brings all three products back, and clear filter
        // hides again.
        assertEquals(3, grid.getAdapter().getItemCount());
        filters = openFilter();
        assertFalse(option(filters, "Linen").isChecked());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_clearfilter).getVisibility());
        option(filters, "Linen").setChecked(true);
        apply();

        openFilter();
        // With Linen applied again, clear filter is visible. Clicking it reloads the whole
        // category; since apply is not used here, the wait is on the count returning to three.
        TextView clear = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_clearfilter);
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        waitUntil(() -> grid.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("Plain Tee", "Colour Tee", "Linen Shirt"), names(grid));

        filters = openFilter();
        // Linen and Slim together match none of the three products, so the empty page shows and
        // both layout buttons hide.
        option(filters, "Linen").setChecked(true);
        option(filters, "Slim").setChecked(true);
        apply();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.blackpage).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.fablist).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.fabgrid).getVisibility());
    }

    @Test
    public void aCategoryWithoutProductsShowsTheEmptyPageAndAFilterWithNoOptions() throws Exception {
        // Category 23 has no products, so the empty page shows. The filter dialog still opens,
        // with no groups and no options in it.
        open("23");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.blackpage).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.fablist).getVisibility());
        assertEquals(0, openFilter().getChildCount());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachSortOptionOrdersTheProductsOnTheShop() throws Exception {
        open("11");
        // Each sort option is paired with the order expected at the same index. Position ascending
        // keeps the category's own order and descending reverses it. Name ascending is
        // alphabetical: Colour Tee, Linen Shirt, Plain Tee.
        int[] options = {R.id.textpositionltoh, R.id.textpositionhtol, R.id.textnameltoh, R.id.textnamehtol, R.id.textpriceltoh, R.id.textpricehtol};
        String[][] orders = {
                {"Plain Tee", "Colour Tee", "Linen Shirt"}, {"Linen Shirt", "Colour Tee", "Plain Tee"},
                {"Colour Tee", "Linen Shirt", "Plain Tee"}, {"Plain Tee", "Linen Shirt", "Colour Tee"},
                {"Linen Shirt", "Plain Tee", "Colour Tee"}, {"Colour Tee", "Plain Tee", "Linen Shirt"}};
        for (int i = 0; i < options.length; i++) {
            // Each round opens the sort popup again and takes the latest popup window, which is
            // the one just shown.
            screen.onOptionsItemSelected(menuItem(R.id.action_sort));
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            popup.getContentView().findViewById(options[i]).performClick();
            final String first = orders[i][0];
            // The grid already holds three products from the previous order, so a count check
            // alone could pass before the reload. Waiting also on the first name makes sure the
            // new order has arrived.
            waitUntil(() -> grid.getAdapter().getItemCount() == 3 && names(grid).get(0).equals(first));
            assertEquals(Arrays.asList(orders[i]), names(grid));
        }
    }

    @Test
    public void cartBadgeShowsTheStoredCountAndOpensTheCart() throws Exception {
        open("11");
        // With no quote stored, the notification item has no badge view at all.
        assertNull(menuItem(R.id.notification).getActionView());

        // commit writes synchronously, so the next open already reads quoteId 5 and a count of 3.
        prefs().edit().putString("quoteId", "5").putString("cartCount", "3").commit();
        open("11");
        ViewGroup badge = (ViewGroup) menuItem(R.id.notification).getActionView();
        assertEquals("3", ((TextView) badge.getChildAt(1)).getText().toString());
        // Clicking the badge itself opens the cart.
        badge.performClick();
        assertEquals(CartProduct.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreachableShopShowsRetryWhichRestartsWithTheSameIntent() throws Exception {
        // The server is stopped before the screen loads, so the screen's first request fails.
        shop.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductList.class);
        intent.putExtra("catId", "11");
        intent.putExtra("from", "category");
        screen = Robolectric.buildActivity(ProductList.class, intent).setup().get();
        // The snackbar's text view exists only once the snackbar is shown, so the test waits for
        // it to be present.
        waitUntil(() -> screen.findViewById(R.id.snackbar_text) != null);
        assertEquals("No internet connection!", ((TextView) screen.findViewById(R.id.snackbar_text)).getText().toString());
        TextView retry = (TextView) screen.findViewById(R.id.snackbar_action);
        assertEquals("RETRY", retry.getText().toString());
        // Retry finishes this screen and starts a new one whose intent carries the same catId and
        // from extras.
        retry.performClick();
        assertTrue(screen.isFinishing());
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductList.class.getName(), again.getComponent().getClassName());
        assertEquals("11", again.getStringExtra("catId"));
        assertEquals("category", again.getStringExtra("from"));
    }
}
