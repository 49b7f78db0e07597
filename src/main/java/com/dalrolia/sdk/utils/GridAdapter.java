/*
 * Supplies grid cells for a list of FloatingItemObj, building each cell's views in code the first
 * time and later reusing them through the holder kept in the cell's tag. getView fills icon, name,
 * line image and description from the item at that position and hides the description when it is
 * empty. The adapter keeps the caller's list itself, so later changes to it appear after
 * notifyDataSetChanged.
 */
package com.dalrolia.sdk.utils;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolia.sdk.object.FloatingItemObj;

import java.util.ArrayList;

/**
 * Cells of the floating menu's grid, built in code: icon, name, line image and description, one
 * under the other. The cell takes no clicks itself, so the grid's item click listener gets them.
 */
public class GridAdapter extends BaseAdapter {
    private final Context mContext;
    private final ArrayList<FloatingItemObj> mItems;

    public GridAdapter(Context context, ArrayList<FloatingItemObj> items) {
        this.mContext = context;
        this.mItems = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the grid shows no cells instead of failing.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public FloatingItemObj getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item's mId serves as the row id.
        return mItems.get(position).mId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViews views;
        // Views are built only when the grid offers no recycled cell; a recycled cell already
        // carries its ItemViews in the tag, so it is only rebound.
        if (convertView == null) {
            views = new ItemViews();
            // dp sizes are converted and then truncated; e.g. 48 dp at 320 dpi gives 96 px, and 5
            // dp at 240 dpi gives 7 px (7.5 truncated).
            int padding = (int) CommonUtilities.convertDpToPixel(5, mContext);
            int iconSize = (int) CommonUtilities.convertDpToPixel(48, mContext);

            LinearLayout cell = new LinearLayout(mContext);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(padding, padding, padding, padding);

            views.icon = new ImageView(mContext);
            views.icon.setLayoutParams(new LinearLayout.LayoutParams(iconSize, iconSize));
            views.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            cell.addView(views.icon);

            views.name = new TextView(mContext);
            views.name.setGravity(Gravity.CENTER);
            views.name.setTextColor(Color.BLACK);
            views.name.setTextSize(15);
            views.name.setPadding(0, padding, 0, padding);
            cell.addView(views.name);

            views.line = new ImageView(mContext);
            // Full width, 1 dp tall; FIT_XY stretches the item's line bitmap over that strip.
            views.line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) CommonUtilities.convertDpToPixel(1, mContext)));
            views.line.setScaleType(ImageView.ScaleType.FIT_XY);
            cell.addView(views.line);

            views.desc = new TextView(mContext);
            views.desc.setGravity(Gravity.CENTER);
            views.desc.setTextColor(Color.GRAY);
            views.desc.setTextSize(12);
            cell.addView(views.desc);

            cell.setTag(views);
            convertView = cell;
        } else {
            views = (ItemViews) convertView.getTag();
        }

        // Every field, visibility included, is set on each call, since a reused cell still shows
        // the previous item's content.
        FloatingItemObj item = mItems.get(position);
        views.icon.setImageBitmap(item.mIcon);
        views.name.setText(item.mName);
        views.line.setImageBitmap(item.mLine);
        views.desc.setText(item.mDesc);
        // GONE rather than INVISIBLE, so an empty or null description takes no space.
        views.desc.setVisibility(item.mDesc == null || item.mDesc.length() == 0 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    /**
     * Holds the four child views so rebinding a reused cell needs no search of its children.
     */
    private static class ItemViews {
        ImageView icon;
        TextView name;
        ImageView line;
        TextView desc;
    }
}
