/*
 * Builds the about screen: inflates its layout, labels the version text with the installed
 * package's version name, opens the privacy policy when its link is tapped, and empties the
 * options menu.
 */
package com.garvinex.application;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AboutFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layoutView = inflater.inflate(R.layout.fragment_about_us, container, false);
        TextView version = (TextView) layoutView.findViewById(R.id.appVer);
        TextView privacyPolicyLink = (TextView) layoutView.findViewById(R.id.privacyPolicy);
        // Without this flag onCreateOptionsMenu is never called for this fragment, so the menu
        // would not be cleared.
        setHasOptionsMenu(true);

        // Starts empty so that if the lookup below throws, the label still shows its prefix
        // followed by a blank version.
        String versionName = "";
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }

        // The label is the about_app_ver string, one space, then the version name; for a version
        // name of 2.0 the label ends with " 2.0".
        version.setText(getString(R.string.about_app_ver) + " " + versionName);
        privacyPolicyLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent pvIntent = new Intent(getActivity(), PrivacyPolicyFragment.class);
                startActivity(pvIntent);
            }
        });

        return layoutView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the items the host already added, so the about screen shows an empty menu.
        menu.clear();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
