/*
 * Shows a product's sizes in a RecyclerView and highlights one selected row. The selected size's
 * id and main id are written to the "YNGSharedPreference" preferences under "sizeid" and
 * "sizemainid", and its text is shown in a TextView supplied by the caller. Row 0 starts selected,
 * and binding it while it is still selected stores it as the default. Tapping a row rebinds the
 * old and new rows through notifyItemChanged and commits the new ids.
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
import android.widget.TextView;

import com.brinelia.R;
import com.brinelia.model.ProductSizeModel;

import java.util.ArrayList;

public class ProductSizeAdapter extends RecyclerView.Adapter<ProductSizeAdapter.ViewHolder> {
    /**
     * Index of the highlighted row; 0 until the user taps another size.
     */
    private int selected_position = 0;
    private ArrayList<ProductSizeModel> listofsize;
    private TextView textsize;
    private String sizeid, sizemainid;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private Activity activity;

    /**
     * The string arguments are ordered main id first and then id, the reverse of
     * ProductColorAdapter; both are overwritten from the list before anything is stored.
     */
    public ProductSizeAdapter(Activity activity, ArrayList<ProductSizeModel> listofsize, TextView textsize, String sizemainid, String sizeid) {
        this.activity = activity;
        this.listofsize = listofsize;
        this.textsize = textsize;
        this.sizemainid = sizemainid;
        this.sizeid = sizeid;
        sharedPreferences = activity.getSharedPreferences("YNGSharedPreference",Context.MODE_PRIVATE);
    }

    /**
     * Non-static inner holder that caches the size text view of one row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_size;

        public ViewHolder(View view) {
            super(view);
            tv_size = (TextView) view.findViewById(R.id.tv_size);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.size_row, viewGroup,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // A fresh editor on each bind; the last one assigned is the one click listeners use.
        editor = sharedPreferences.edit();
        viewHolder.tv_size.setText(listofsize.get(position).getSize());

        if (selected_position == position){
            // The first size is preselected and stored as the default choice
            if (position == 0) {
                textsize.setText(listofsize.get(position).getSize());
                sizeid = listofsize.get(position).getId();
                sizemainid = listofsize.get(position).getMainId();
                editor.putString("sizemainid",sizemainid);
                editor.putString("sizeid",sizeid);
                editor.commit();
            }
            viewHolder.itemView.setBackgroundResource(R.color.text);
        } else {
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
        }
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The previous row is refreshed to transparent before the index moves, and then
                // the tapped row is refreshed with the highlight.
                notifyItemChanged(selected_position);
                selected_position = position;
                notifyItemChanged(selected_position);
                textsize.setText(listofsize.get(position).getSize());
                sizeid = listofsize.get(position).getId();
                sizemainid = listofsize.get(position).getMainId();
                System.out.println("sizeId: "+sizemainid+" = "+sizeid);
                editor.putString("sizemainid",sizemainid);
                editor.putString("sizeid",sizeid);
                // Synchronous commit, so the chosen size is on disk before the handler returns.
                editor.commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return listofsize.size();
    }
}
