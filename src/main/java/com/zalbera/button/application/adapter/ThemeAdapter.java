/*
 * Shows each theme as a preview row. The base ArrayAdapter holds the names, and getView colours
 * each row with the fore and back colour ids found at the same index.
 */
package com.zalbera.button.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mellowlemon.oof.R;

/**
 * One row a theme: its name in its fore colour on its back colour. names, foreColors and
 * backColors are parallel arrays; the colours are resource ids.
 */
public final class ThemeAdapter extends ArrayAdapter<String> {
    private final int[] foreColors;
    private final int[] backColors;

    public ThemeAdapter(Context context, String[] names, int[] foreColors, int[] backColors) {
        super(context, R.layout.theme_row, R.id.theme_name, names);
        this.foreColors = foreColors;
        this.backColors = backColors;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.theme_row, parent, false);
        }

        // The cast needs the root of theme_row to be the TextView itself, not a layout that holds
        // one.
        TextView name = (TextView) convertView;
        name.setText(getItem(position));
        // ContextCompat.getColor turns each resource id into a colour value. Both colours are set
        // on every call, because a recycled row still carries the previous theme's colours.
        name.setTextColor(ContextCompat.getColor(getContext(), foreColors[position]));
        name.setBackgroundColor(ContextCompat.getColor(getContext(), backColors[position]));

        return convertView;
    }
}
