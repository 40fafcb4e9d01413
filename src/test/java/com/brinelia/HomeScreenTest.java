/*
 * Tests the home screen's category drawer and its search box, both of which lead to the product
 * list screen. The drawer test waits for the categories to load, checks group and child names,
 * then expands a group and taps a child row to see the extras the started ProductList receives.
 * The search test builds ProductList from the intent the search button starts, then checks the
 * results and that the filter and sort items are hidden.
 */
package com.brinelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.EditText;
import android.view.Gravity;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brinelia.activity.HomeScreen;
import com.brinelia.activity.ProductList;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class HomeScreenTest extends ShopTest {

    @Test
    public void drawerListsCategoriesAndAChildOpensItsProductList() throws Exception {
        final HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        final ExpandableListView categories = (ExpandableListView) home.findViewById(R.id.elv_navigation);
        waitUntil(() -> categories.getExpandableListAdapter() != null);
        ExpandableListAdapter adapter = categories.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Clothing", adapter.getGroup(0));
        assertEquals("Home", adapter.getGroup(1));
        assertEquals("T-shirts", adapter.getChild(0, 0));
        assertEquals("Decor", adapter.getChild(1, 1));

        // HomeScreen.drawer is a static field set by the screen, so it is reached through the
        // class rather than the instance.
        HomeScreen.drawer.openDrawer(Gravity.START);
        categories.expandGroup(1);
        // With Clothing collapsed, the laid-out rows are Clothing, Home and then Home's children,
        // so row 2 is Home's first child (adapter child 1,0), Kitchen, and Decor follows as child
        // 1,1.
        waitUntil(() -> categories.getChildCount() > 3);
        TextView kitchen = (TextView) categories.getChildAt(2);
        assertEquals("Kitchen", kitchen.getText().toString());
        kitchen.performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductList.class.getName(), started.getComponent().getClassName());
        // Tapping a category passes its id as "catId" and the string "category" as "from"; the
        // search route instead opens the list with filter and sort hidden.
        assertEquals("21", started.getStringExtra("catId"));
        assertEquals("category", started.getStringExtra("from"));
    }

    @Test
    public void searchListsTheProductsWhoseNamesHoldTheWordWithoutFilterAndSort() throws Exception {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        ((EditText) home.findViewById(R.id.et_search)).setText("TEE");
        home.findViewById(R.id.bt_search).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        final ProductList list = Robolectric.buildActivity(ProductList.class, search).setup().get();
        final RecyclerView grid = (RecyclerView) list.findViewById(R.id.rv_gridproduct);
        waitUntil(() -> grid.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Plain Tee", "Colour Tee"), names(grid));
        Menu menu = ((Toolbar) list.findViewById(R.id.commontoolbar)).getMenu();
        assertFalse(menu.findItem(R.id.action_filter).isVisible());
        assertFalse(menu.findItem(R.id.action_sort).isVisible());
    }
}
