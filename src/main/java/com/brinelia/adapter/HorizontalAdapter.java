/*
 * Binds HorizotalListViewModel items to product cards in a RecyclerView. Each card shows an image,
 * name and price, and a tap opens ProductDetails for that product. The row layout comes from
 * getRowLayout, which subclasses can override, while ViewHolder always looks up the same three
 * view ids. The list is used as passed in, so the caller adds items to it and notifies the
 * adapter.
 */
package com.brinelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinelia.R;
import com.brinelia.activity.ProductDetails;
import com.brinelia.model.HorizotalListViewModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Product cards with image, name and price. A tap opens ProductDetails with the product's id as
 * "proId".
 */
public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.ViewHolder> {
    private Context context;
    /**
     * The caller's list itself; its size drives getItemCount.
     */
    private ArrayList<HorizotalListViewModel> listofproducts;

    public HorizontalAdapter(Context context, ArrayList<HorizotalListViewModel> listofproducts) {
        this.context = context;
        this.listofproducts = listofproducts;
    }

    /**
     * The row layout; it holds iv_product, tv_productname and tv_productprice.
     */
    protected int getRowLayout() {
        return R.layout.horizontal_item;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name, price;

        ViewHolder(View view) {
            super(view);
            // Any layout returned by getRowLayout must contain these three ids, or these fields
            // are left null.
            image = (ImageView) view.findViewById(R.id.iv_product);
            name = (TextView) view.findViewById(R.id.tv_productname);
            price = (TextView) view.findViewById(R.id.tv_productprice);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getRowLayout(), parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final so the click listener below keeps this row's product even after the holder is
        // rebound.
        final HorizotalListViewModel product = listofproducts.get(position);
        // The description field holds the product name; CartProduct fills it from "name".
        holder.name.setText(product.getDescription());
        holder.price.setText(product.getPrice());
        // Picasso shows the placeholder first, and a recycled holder's ImageView is simply given
        // the new product's URL.
        Picasso.with(context).load(product.getImage()).placeholder(R.drawable.placeholder).into(holder.image);
        // Set again on every bind, replacing the listener left from the holder's previous
        // position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductDetails.class);
                intent.putExtra("proId", product.getId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listofproducts.size();
    }
}
