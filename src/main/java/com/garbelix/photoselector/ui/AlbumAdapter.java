/*
 * Binds each album model to a single-choice list row, using the shared context and model list from
 * MBaseAdapter. The row's check mark follows the album's check flag, so a refresh through update
 * redraws the selection.
 */
package com.garbelix.photoselector.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.garbelix.photoselector.model.AlbumModel;

import java.util.ArrayList;

/**
 * One row per album: its name, checked when it is the album shown.
 */
public class AlbumAdapter extends MBaseAdapter<AlbumModel> {

    public AlbumAdapter(Context context, ArrayList<AlbumModel> models) {
        super(context, models);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. The cast holds because each row this adapter creates
        // comes from the single-choice layout, whose root is a CheckedTextView.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : View.inflate(context, android.R.layout.simple_list_item_single_choice, null));
        AlbumModel album = models.get(position);
        row.setText(album.getName());
        row.setChecked(album.isCheck());
        return row;
    }
}
