/*
 * Shows a product's colours in a RecyclerView, each with an image and a name, and highlights one
 * selected row. The selected colour's id and main id are written to the "YNGSharedPreference"
 * preferences under "colorid" and "colormainid", and its name is shown in a TextView supplied by
 * the caller. Selection starts at position 0, and binding row 0 while it is still selected writes
 * the first colour as the default. Tapping a row rebinds the old and new selected rows, updates
 * the label and commits the new ids.
 */
package com.brinelia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinelia.R;
import com.brinelia.model.ProductColorModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductColorAdapter extends RecyclerView.Adapter<ProductColorAdapter.DataObjectHolder> {
    /**
     * Index of the highlighted row; starts at 0 so the first colour is the default.
     */
    private int selected_position = 0;
    private ArrayList<ProductColorModel> listofcolors;
    private TextView textcolor;
    private Activity activity;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * The constructor values are never stored; both fields are overwritten from the list just
     * before each write to preferences.
     */
    private String colormainid, colorid;

    public ProductColorAdapter(Activity activity, ArrayList<ProductColorModel> listofdata, TextView textcolor, String colorid, String colormainid) {
    this.listofcolors = listofdata;
        this.textcolor = textcolor;
        this.activity = activity;
        this.colorid = colorid;
        this.colormainid = colormainid;
        sharedPreferences = activity.getSharedPreferences("YNGSharedPreference", Context.MODE_PRIVATE);
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.color_items, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(final DataObjectHolder holder, final int position) {

        // A new editor on every bind; click listeners use whichever editor the field holds when
        // they run, and all of them write to the same preferences file.
        editor = sharedPreferences.edit();
        holder.color.setText(listofcolors.get(position).getColor());
        // Scales the image to fit within 200x200 and shows a placeholder while it loads.
        Picasso.with(activity)
                .load(listofcolors.get(position).getImage())
                .resize(200,200)
                .centerInside()
                .placeholder(R.drawable.placeholder)
                .into(holder.image);

        if (selected_position == position){

            // The first color is preselected and stored as the default choice
            if (position == 0) {
                textcolor.setText(listofcolors.get(position).getColor());
                colorid = listofcolors.get(position).getId();
                colormainid = listofcolors.get(position).getMainId();
                editor.putString("colormainid",colormainid);
                editor.putString("colorid",colorid);
                // commit writes synchronously, so the ids are saved before the next step reads
                // them.
                editor.commit();
            }
            holder.itemView.setBackgroundResource(R.color.text);
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old row is notified before selected_position changes, so it rebinds with a
                // transparent background, and then the new row rebinds highlighted.
                notifyItemChanged(selected_position);
                selected_position = position;
                notifyItemChanged(selected_position);
                textcolor.setText(listofcolors.get(position).getColor());
                colorid = listofcolors.get(position).getId();
                colormainid = listofcolors.get(position).getMainId();
                System.out.println("colorId: "+colormainid+" = "+colorid);
                editor.putString("colormainid",colormainid);
                editor.putString("colorid",colorid);
                editor.commit();
            }
        });
        }

    @Override
    public int getItemCount() {
        return listofcolors.size();
    }


    /**
     * Caches the image and name views of one row so binding does not look them up again.
     */
    static class DataObjectHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView color;

        DataObjectHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.colorimage);
            color = (TextView) itemView.findViewById(R.id.colorname);
        }
    }
}
