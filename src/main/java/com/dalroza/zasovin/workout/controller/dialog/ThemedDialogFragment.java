/*
 * Builds every subclass's dialog as a themed MaterialDialog. onCreateDialog takes the theme
 * provider from the host activity, sets the background and title colors, lets the subclass
 * configure the builder in onPrepareBuilder, and passes the built dialog to onPrepareDialog for
 * any last changes.
 */
package com.dalroza.zasovin.workout.controller.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.Builder;
import com.dalroza.zasovin.workout.controller.top.ThemedActivity;
import com.dalroza.zasovin.workout.util.ThemeProvider;

public abstract class ThemedDialogFragment extends DialogFragment
{
    
    private ThemeProvider mThemeProvider;
    
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        
        // The host activity must be a ThemedActivity; the cast fails otherwise.
        ThemedActivity context = (ThemedActivity) getActivity();
        Builder builder = new Builder(context);
        
        mThemeProvider = context.getThemeProvider();
        
        builder.backgroundColor(mThemeProvider.getThemedColor("primary_light"))
                .titleColor(mThemeProvider.getThemedColor("primary"));
        
        // Runs after the theme colors are set, so a subclass can override them.
        onPrepareBuilder(builder);
        
        MaterialDialog dialog = builder.build();
        onPrepareDialog(dialog);
        
        return dialog;
        
    }
    
    /**
     * Empty hook; subclasses override it to change the dialog after it is built.
     */
    protected void onPrepareDialog(MaterialDialog dialog)
    {
        
    }
    
    /**
     * Null until onCreateDialog has run.
     */
    protected ThemeProvider getThemeProvider()
    {
        return mThemeProvider;
    }
    
    protected abstract void onPrepareBuilder(Builder builder);
}
