// Stand-in for CommonsWare's cwac-merge MergeAdapter, which no registry serves: one ListAdapter
// that shows, in the order they were added, the rows of list adapters and single views. Each piece
// can be hidden and shown again with setActive; a change in a piece's data is passed on as a change
// of the whole adapter. Single views are one row each, not enabled, never recycled.
package com.commonsware.cwac.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {

    private static class Piece {
        final ListAdapter adapter; // null for a single view
        final View view;
        final int typeOffset;      // first view type of the adapter within this adapter
        boolean active = true;

        Piece(ListAdapter adapter, View view, int typeOffset) {
            this.adapter = adapter;
            this.view = view;
            this.typeOffset = typeOffset;
        }

        int count() {
            return !active ? 0 : adapter != null ? adapter.getCount() : 1;
        }
    }

    private final List<Piece> mPieces = new ArrayList<Piece>();
    private int mTypeCount;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetInvalidated();
        }
    };

    public void addAdapter(ListAdapter adapter) {
        mPieces.add(new Piece(adapter, null, mTypeCount));
        mTypeCount += adapter.getViewTypeCount();
        adapter.registerDataSetObserver(mObserver);
        notifyDataSetChanged();
    }

    public void addView(View view) {
        mPieces.add(new Piece(null, view, mTypeCount));
        notifyDataSetChanged();
    }

    public void setActive(ListAdapter adapter, boolean active) {
        for (Piece piece : mPieces) {
            if (piece.adapter == adapter) {
                piece.active = active;
            }
        }
        notifyDataSetChanged();
    }

    public void setActive(View view, boolean active) {
        for (Piece piece : mPieces) {
            if (piece.adapter == null && piece.view == view) {
                piece.active = active;
            }
        }
        notifyDataSetChanged();
    }

    /** The piece holding {@code position}; {@code local[0]} gets the position within it. */
    private Piece find(int position, int[] local) {
        int rest = position;
        for (Piece piece : mPieces) {
            int count = piece.count();
            if (rest < count) {
                local[0] = rest;
                return piece;
            }
            rest -= count;
        }
        throw new IndexOutOfBoundsException("position " + position + " of " + getCount());
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Piece piece : mPieces) {
            count += piece.count();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] local = new int[1];
        Piece piece = find(position, local);
        return piece.adapter != null ? piece.adapter.getItem(local[0]) : piece.view;
    }

    @Override
    public long getItemId(int position) {
        int[] local = new int[1];
        Piece piece = find(position, local);
        return piece.adapter != null ? piece.adapter.getItemId(local[0]) : position;
    }

    @Override
    public int getViewTypeCount() {
        return Math.max(1, mTypeCount);
    }

    @Override
    public int getItemViewType(int position) {
        int[] local = new int[1];
        Piece piece = find(position, local);
        if (piece.adapter == null) {
            return IGNORE_ITEM_VIEW_TYPE;
        }
        int type = piece.adapter.getItemViewType(local[0]);
        return type < 0 ? type : piece.typeOffset + type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        for (Piece piece : mPieces) {
            if (piece.active && (piece.adapter == null || !piece.adapter.areAllItemsEnabled())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] local = new int[1];
        Piece piece = find(position, local);
        return piece.adapter != null && piece.adapter.isEnabled(local[0]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] local = new int[1];
        Piece piece = find(position, local);
        return piece.adapter != null ? piece.adapter.getView(local[0], convertView, parent) : piece.view;
    }
}
