/*
 * Shows a fixed list of about-page texts taken from the help_about_items string array.
 * onCreateView inflates the page, gives its RecyclerView a vertical linear layout, binds the
 * strings through AboutAdapter, and draws dividers between rows in the theme's primary_light
 * color.
 */
package com.dalroza.zasovin.workout.controller.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.Adapter;
import android.support.v7.widget.RecyclerView.ItemDecoration;
import android.support.v7.widget.RecyclerView.LayoutManager;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalroza.zasovin.workout.R;
import com.dalroza.zasovin.workout.controller.top.ThemedActivity;
import com.dalroza.zasovin.workout.widget.DividerItemDecoration;

public class AboutPageFragment extends Fragment
{
    
    /**
     * Maps each array entry to one row; the item count is the array length, so an empty array
     * shows an empty list.
     */
    private class AboutAdapter extends RecyclerView.Adapter<AboutAdapter.AboutViewHolder>
    {
        
        /**
         * Holds no extra fields, because the row's root view is itself the text view.
         */
        class AboutViewHolder extends ViewHolder
        {
            
            public AboutViewHolder(View itemView)
            {
                super(itemView);
            }
        }
        
        String[] data;
        
        AboutAdapter(String[] data)
        {
            
            this.data = data;
        }
        
        @Override
        public AboutViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.about_list_item, parent, false);
            AboutViewHolder holder = new AboutViewHolder(itemView);
            return holder;
        }
        
        @Override
        public void onBindViewHolder(AboutViewHolder holder, int position)
        {
            // The row layout's root must be a TextView, because itemView is cast to one when the
            // string at this position is bound.
            String item = data[position];
            ((TextView) holder.itemView).setText(item);
        }
        
        @Override
        public int getItemCount()
        {
            return data.length;
        }
        
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        
        View view = inflater.inflate(R.layout.about_page_fragment, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        
        // A LinearLayoutManager built from a context lays rows out vertically by default.
        LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        
        Adapter adapter = new AboutAdapter(getAboutItems());
        recyclerView.setAdapter(adapter);
        
        // The host activity must be a ThemedActivity to supply the themed divider color.
        int decorColor = ((ThemedActivity) getActivity()).getThemeProvider().getThemedColor(
                "primary_light");
        // Only the color comes from the theme; the other arguments are fixed values passed to
        // DividerItemDecoration as they stand.
        ItemDecoration decor = new DividerItemDecoration(2,
                decorColor, 12, true, false);
        recyclerView.addItemDecoration(decor);
        
        return view;
        
    }
    
    private String[] getAboutItems()
    {
        // Read from resources on each call, so localized entries follow the current configuration.
        return getResources().getStringArray(R.array.help_about_items);
    }
    
    public static AboutPageFragment newInstance()
    {
        return new AboutPageFragment();
    }
    
}
