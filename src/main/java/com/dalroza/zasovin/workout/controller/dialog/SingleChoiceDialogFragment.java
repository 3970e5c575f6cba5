/*
 * Turns the list dialog of ListDialogFragment into a single-choice picker of plain strings.
 * Subclasses supply the labels through getData and the row that starts selected through
 * getStartCheckedPosition. getAdapter wraps the labels in an adapter, and onBindView switches the
 * list to single-choice mode. The starting selection is applied while rows are rendered, and the
 * current choice is read back from the list view with getCheckedItemPosition.
 */
package com.dalroza.zasovin.workout.controller.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalroza.zasovin.workout.R;

public abstract class SingleChoiceDialogFragment extends ListDialogFragment
{

    /**
     * Reuses row views through a holder stored in each view's tag, so findViewById runs once per
     * inflated row instead of on every bind.
     */
    private class SimpleStringAdapter extends ArrayAdapter<String>
    {
        
        class SimpleViewHolder
        {
            
            View mItemView;
            
            TextView mTextView;
            
            public SimpleViewHolder(View itemView)
            {
                mItemView = itemView;
                mTextView = (TextView) itemView.findViewById(R.id.text);
                mItemView.setTag(this);
            }
        }
        
        public SimpleStringAdapter(Context context, String[] data)
        {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // ArrayAdapter's default row creation.
            super(context, 0, data);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            SimpleViewHolder holder;
            
            if (convertView == null) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.simple_list_item, parent, false);
                holder = new SimpleViewHolder(itemView);
            } else {
                holder = (SimpleViewHolder) convertView.getTag();
            }
            
            String string = getItem(position);
            holder.mTextView.setText(string);
            
            // The start position is checked only while nothing is checked yet, so redrawing rows
            // does not undo a user's choice; e.g. with start 2, the first draw of row 2 checks it,
            // and later draws find a checked position other than INVALID_POSITION and leave it
            // alone.
            int startCheckedPos = getStartCheckedPosition();
            if (position == startCheckedPos && getCheckedItemPosition() == AbsListView.INVALID_POSITION) {
                // Qualified call to the enclosing fragment's helper, which forwards to its list
                // view.
                SingleChoiceDialogFragment.this.setItemChecked(position, true);
            }
            
            return holder.mItemView;
        }
        
    }
    
    protected final int getCheckedItemPosition()
    {
        return getListView().getCheckedItemPosition();
    }
    
    protected final void setItemChecked(int position, boolean newValue)
    {
        getListView().setItemChecked(position, newValue);
    }
    
    @Override
    protected ListAdapter getAdapter()
    {
        String[] data = getData();
        return new SimpleStringAdapter(getActivity(), data);
    }
    
    @Override
    protected void onBindView(View dialogView)
    {
        super.onBindView(dialogView);
        // Without single-choice mode the list view keeps no checked position, and
        // getCheckedItemPosition would not report a selection.
        getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }
    
    protected abstract String[] getData();
    
    protected abstract int getStartCheckedPosition();
}
