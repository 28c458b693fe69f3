/*
 * Keeps the context and the model list that subclasses read in getView. Count, item and id all
 * come from that one list. update refills the list in place and then tells the attached views to
 * redraw.
 */
package com.garbelix.photoselector.ui;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter over a list of models that update replaces.
 */
public abstract class MBaseAdapter<T> extends BaseAdapter {

    protected Context context;
    protected ArrayList<T> models;

    public MBaseAdapter(Context context, ArrayList<T> models) {
        this.context = context;
        this.models = models;
    }

    public void update(List<T> newModels) {
        models.clear();
        // A null argument still clears the list, so update(null) empties the adapter.
        if (newModels != null) {
            models.addAll(newModels);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so the same model gets a different id after update moves it.
        return position;
    }
}
