/*
 * Fills a list of languages, one row per index. The base ArrayAdapter holds the names and gives
 * the row count and getItem. getView adds the flag and an optional translator line, taken from
 * this adapter's own arrays at the same position.
 */
package com.zalbera.button.application.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellowlemon.oof.R;

/**
 * One row a language: its flag, its name and, where it has a translator, who translated it.
 * names, translators and flagIcons are parallel arrays.
 */
public final class LanguageAdapter extends ArrayAdapter<String> {
    private final String[] translators;
    private final int[] flagIcons;
    private final String translatedByText;

    public LanguageAdapter(Context context, String[] names, String[] translators, int[] flagIcons, String translatedByText) {
        // The row layout and the name view id go to the base class, so the list length follows
        // names. translators and flagIcons must be at least that long, or getView throws
        // ArrayIndexOutOfBoundsException.
        super(context, R.layout.language_row, R.id.lang_name, names);
        this.translators = translators;
        this.flagIcons = flagIcons;
        this.translatedByText = translatedByText;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps whatever the last language set on it, so every view below is set on
        // each call, including the translator line's visibility.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.language_row, parent, false);
        }

        ((ImageView) convertView.findViewById(R.id.lang_flag)).setImageResource(flagIcons[position]);
        ((TextView) convertView.findViewById(R.id.lang_name)).setText(getItem(position));
        TextView translatedBy = convertView.findViewById(R.id.lang_translated_by);
        // A null entry hides the line with GONE, so it takes no space. Otherwise the prefix and
        // the name are joined with a space: "by" and "X" give "by X".
        if (translators[position] != null) {
            translatedBy.setText(translatedByText + " " + translators[position]);
            translatedBy.setVisibility(View.VISIBLE);
        } else {
            translatedBy.setVisibility(View.GONE);
        }

        return convertView;
    }
}
