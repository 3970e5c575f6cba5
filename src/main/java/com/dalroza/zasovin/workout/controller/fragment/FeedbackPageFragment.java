/*
 * Offers three feedback channels as buttons, each of which starts another app through an Intent.
 * One opens the app's store listing, one opens a mail composer addressed to the feedback inbox,
 * and one opens the bug tracker page.
 */
package com.dalroza.zasovin.workout.controller.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalroza.zasovin.workout.R;

public class FeedbackPageFragment extends Fragment
{
    
    private static final String ADDRESS = "feedback@workouts.example";
    
    /**
     * Fixed subject placed in every feedback mail.
     */
    private static final String EMAIL_SUBJECT = "Workouts application";
    
    private static final String BUG_TRACKER_URL = "https://issues.workouts.example/tracker";
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        
        View view = inflater.inflate(R.layout.feedback_page_fragment, container, false);
        
        Button playButton = (Button) view.findViewById(R.id.feedbackPlayButton);
        playButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view)
            {
                
                // The package name is read when the button is clicked, so the link always points
                // at the installed app's own listing.
                String uriString = "market://details?id=" + getActivity().getPackageName();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uriString)));
            }
        });
        
        Button mailButton = (Button) view.findViewById(R.id.feedbackMailButton);
        mailButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view)
            {
                // ACTION_SENDTO with a mailto URI limits the handlers to mail apps, and the
                // recipient is carried in the URI rather than in an extra.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
                        ADDRESS, null));
                intent.putExtra(Intent.EXTRA_SUBJECT, EMAIL_SUBJECT);
                
                String title = getString(R.string.send_chooser_title);
                
                // A chooser with a localized title is shown each time, instead of going straight
                // to a default mail app.
                startActivity(Intent.createChooser(intent, title));
            }
        });
        
        Button gitButton = (Button) view.findViewById(R.id.feedbackGitButton);
        gitButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view)
            {
                // Opened with ACTION_VIEW, so any app that handles the web URL shows the tracker
                // page.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BUG_TRACKER_URL)));
            }
        });
        
        return view;
    }
    
    public static FeedbackPageFragment newInstance()
    {
        return new FeedbackPageFragment();
    }
}
