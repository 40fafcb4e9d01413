/*
 * Feeds an expandable navigation menu: group rows show header names, and child rows show names
 * looked up by header in one map, while a second map with the same keys holds the matching ids.
 * Tapping a child closes HomeScreen's static drawer if it is open, then starts ProductList with
 * the child's id as "catId" and "from" set to "category". For each header, both maps must hold
 * lists in the same order and of the same length, because one child position indexes both.
 */
package com.brinelia.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.brinelia.R;
import com.brinelia.activity.HomeScreen;
import com.brinelia.activity.ProductList;

import java.util.HashMap;
import java.util.List;

public class NavigationItemAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> header_names;
    private HashMap<String, List<String>> subnamewithheader;
    private HashMap<String, List<String>> subidwithheader;

    public NavigationItemAdapter(Context context, List<String> header_names, HashMap<String, List<String>> subnamewithheader, HashMap<String, List<String>> subidwithheader) {
        this.context = context;
        this.header_names = header_names;
        this.subnamewithheader = subnamewithheader;
        this.subidwithheader = subidwithheader;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Throws NullPointerException if a header has no entry in the name map.
        return this.subnamewithheader.get(this.header_names.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final String childText = (String) getChild(groupPosition, childPosition);
        // A recycled view is reused, and only its text and click listener are replaced.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.child_list, null);
        }
        TextView txtListChild = (TextView) convertView.findViewById(R.id.tv_childitemname);
        txtListChild.setText(childText);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(context, ProductList.class);
                // The id comes from the id map at the same group and child positions as the name,
                // so a misaligned list opens the wrong category.
                intent.putExtra("catId", subidwithheader.get(header_names.get(groupPosition)).get(childPosition));
                intent.putExtra("from", "category");
                // HomeScreen.drawer is a static field and must be set before any child is tapped.
                if (HomeScreen.drawer.isDrawerOpen(Gravity.START)) {
                    HomeScreen.drawer.closeDrawer(Gravity.START);
                }
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.subnamewithheader.get(this.header_names.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.header_names.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Returns 0 when the header list is null, so an adapter built before its data arrives
        // shows an empty menu instead of crashing.
        int i = 0;
        try {
            i = this.header_names.size();
        } catch (NullPointerException e) {
        }
        return i;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.header_list, null);
        }
        TextView lblListHeader = (TextView) convertView.findViewById(R.id.tv_headeritemname);
        lblListHeader.setText(headerTitle);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
