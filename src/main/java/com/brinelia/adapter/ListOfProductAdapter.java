/*
 * Reuses HorizontalAdapter's binding and tap handling for a vertical product list, changing only
 * the row layout.
 */
package com.brinelia.adapter;

import android.content.Context;

import com.brinelia.R;
import com.brinelia.model.HorizotalListViewModel;

import java.util.ArrayList;

/**
 * The products of HorizontalAdapter, one list row each.
 */
public class ListOfProductAdapter extends HorizontalAdapter {

    public ListOfProductAdapter(Context context, ArrayList<HorizotalListViewModel> listofproducts) {
        super(context, listofproducts);
    }

    @Override
    protected int getRowLayout() {
        // This layout must hold iv_product, tv_productname and tv_productprice, because the
        // inherited ViewHolder looks those ids up.
        return R.layout.list_product_item;
    }
}
