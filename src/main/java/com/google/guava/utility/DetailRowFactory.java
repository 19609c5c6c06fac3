/*
 * Builds a two-cell table row holding a label and a value text view, made from the inflater's
 * context.
 */
package com.google.guava.utility;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Makes the label and value rows of a details table.
 */
public class DetailRowFactory {
    private final LayoutInflater inflater;
    private final ViewGroup root;

    public DetailRowFactory(LayoutInflater inflater, ViewGroup root) {
        this.inflater = inflater;
        this.root = root;
    }

    /**
     * The row comes back unattached, so the caller must add it to its table; each call makes new
     * views, so a row cannot sit in two tables.
     */
    public View createRow(String label, String value) {
        TableRow row = new TableRow(inflater.getContext());
        TextView labelView = new TextView(inflater.getContext());
        labelView.setText(label);
        // 24 pixels of right padding keep the label apart from its value.
        labelView.setPadding(0, 0, 24, 0);
        TextView valueView = new TextView(inflater.getContext());
        valueView.setText(value);
        row.addView(labelView);
        row.addView(valueView);
        return row;
    }
}
