/*
 * Shows a help screen with a video link and an email contact, each reachable from both a text view
 * and a button. The text view and the button for each share one handler. openYoutubeVideo starts a
 * view intent for a YouTube URL, and sendEmail starts a send intent whose address and subject come
 * from string resources. The fragment takes part in the options menu only to clear it.
 */
package com.garvinex.application;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class HelpFragment extends android.support.v4.app.Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_help, container, false);
        TextView helpUrl = rootView.findViewById(R.id.helpYouTubeUrl);
        Button btnHelpUrl = rootView.findViewById(R.id.btnHelpYouTubeUrl);
        Button btnHelpEmail = rootView.findViewById(R.id.btnHelpEmail);
        TextView helpEmail = rootView.findViewById(R.id.helpEmail);


        // Needed so that onCreateOptionsMenu runs and can empty the menu while help is shown.
        setHasOptionsMenu(true);
        helpUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openYoutubeVideo();
            }
        });

        helpEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail();
            }
        });

        btnHelpUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openYoutubeVideo();
            }
        });

        btnHelpEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmail();
            }
        });
        return rootView;
    }
    /**
     * Any exception, such as having no app to view the URL, is printed instead of ending the
     * screen.
     */
    void openYoutubeVideo(){
        try {
            String videoId = "AATtmy0TGbE&t=2s";
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + videoId)));
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }
    void sendEmail(){
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the matches to apps that handle email messages.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL , new String[]{getString(R.string.developer_email_id)});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.query_email_sub));
        // The intent is started only when some app can handle it; otherwise the tap does nothing.
        if(intent.resolveActivity(getActivity().getPackageManager())!= null){
            startActivity(intent);
        }

    }
}
