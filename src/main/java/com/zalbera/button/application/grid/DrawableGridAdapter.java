/*
 * Shows each Drawable in the list as the image of one ImageView inside an inflated grid cell. A
 * cell the grid hands back for reuse is refilled instead of being inflated again.
 */
package com.zalbera.button.application.grid;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.mellowlemon.oof.R;

import java.util.List;

public final class DrawableGridAdapter extends ArrayAdapter<Drawable> {
    /**
     * The layout inflated for new cells. It matches the one given to the superclass, because
     * getView does its own inflation.
     */
    private final int layoutResID;
    private final int viewID;

    public DrawableGridAdapter(Context context, List<Drawable> data) {
        super(context, R.layout.gridadapter, R.id.gridviewitem, data);
        layoutResID = R.layout.gridadapter;
        viewID = R.id.gridviewitem;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Drawable drawable = getItem(position);

        if (convertView == null) {
            // With a null parent, the root layout params in the cell layout are not applied. The
            // grid supplies its own params.
            convertView = LayoutInflater.from(getContext()).inflate(layoutResID, null);
        }

        // The cell is looked up again on each call, so a reused cell always gets the current
        // position's Drawable.
        ImageView imageView = convertView.findViewById(viewID);
        imageView.setImageDrawable(drawable);

        return convertView;
    }
}
