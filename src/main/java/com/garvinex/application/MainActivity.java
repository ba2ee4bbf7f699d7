/*
 * Hosts the app's main screen, which has a toolbar with a navigation drawer, a banner ad, and a
 * container. The container's content switches between a category view, help, about, and file
 * browsers rooted at shared storage or a removable volume. onCreate wires the views, ads and
 * preferences, sets the static instance, and then adds the category fragment. Static helpers such
 * as updateNavigationIcon and maybeShowInterstitial reach the live activity through that instance.
 * A launch count kept in preferences decides when share and rate dialogs are offered on a back
 * press at the root, and a granted storage permission refreshes the category fragment.
 */
package com.garvinex.application;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class MainActivity extends android.support.v7.app.AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Static so that maybeShowInterstitial can use it without an activity reference; every
     * onCreate replaces it.
     */
    public static com.google.android.gms.ads.InterstitialAd interstitialAd;
    /**
     * Set in onCreate. updateNavigationIcon dereferences it, so calling that method before
     * onCreate has run throws NullPointerException.
     */
    static MainActivity instance;
    String tag = "MainActivity";
    NavigationView navigationView;
    CategoryFragment categoryFragment;
    final String categoryFragmentTag = "CategoryFragment";
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    boolean dirty = false;
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    private android.support.v7.app.ActionBar actionBar;
    /**
     * Records whether the back-arrow click listener is installed, so repeated calls with visible
     * true do not replace it.
     */
    private boolean backArrowShown = false;

    /**
     * Counts calls to maybeShowInterstitial; an ad can appear only when this count is a multiple
     * of adInterval.
     */
    private static int adCounter = 0;
    private static int adInterval = 8;

    /**
     * Holds the launch number read in onCreate. Each shown prompt increments it, which keeps the
     * same prompt from reappearing on a later back press in that session.
     */
    private static int promptCount = 0;

    /**
     * Initialize Category Fragment.
     */
    private void initCategoryFragment(Bundle savedInstanceState) {
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();

        // Looks the fragment up by tag first, so after recreation the fragment the manager
        // restored is reused instead of a second copy being added to the container.
        categoryFragment = (CategoryFragment) fragmentManager.findFragmentByTag(categoryFragmentTag);
        if (categoryFragment == null) {
            categoryFragment = new CategoryFragment();
            transaction
                    .add(R.id.container, categoryFragment, categoryFragmentTag).commit();
        }
        // Shows the drawer icon, because the category view is the root screen.
        updateNavigationIcon(false);
    }

    /**
     * Returns true when writing to shared storage is already allowed, or when the platform is
     * below Android 6.0, where the permission is granted at install. Otherwise it starts the
     * runtime request with code 101 and returns false. The answer arrives in the activity's
     * onRequestPermissionsResult, which in MainActivity refreshes the category fragment on grant.
     */
    public static boolean checkStoragePermission(Activity activity) {
        //If read/write permission is not granted yet..
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                //Ask for read/write permission
                activity.requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                return false;
            }
        }
        return true;
    }

    /**
     * Show or hide home as up (back button).
     *
     * @param visible Show back button if true and drawer icon otherwise.
     */
    public static void updateNavigationIcon(boolean visible) {
        // Each branch switches the drawer indicator and the home-as-up flag together. The toggle
        // shows the arrow only while its drawer indicator is disabled, and it then sends arrow
        // clicks to the toolbar navigation listener.
        if (visible) {
            instance.drawerToggle.setDrawerIndicatorEnabled(false);
            instance.actionBar.setDisplayHomeAsUpEnabled(true);
            //Set up ActionBarDrawerToggle: clicking back arrow will act as pressing 'back'
            if (!instance.backArrowShown) {
                instance.drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The arrow acts like the system back key, so it closes the drawer, pops
                        // the back stack, offers a prompt or finishes, all through onBackPressed.
                        instance.onBackPressed();
                    }
                });
                instance.backArrowShown = true;
            }
        } else {
            instance.actionBar.setDisplayHomeAsUpEnabled(false);
            instance.drawerToggle.setDrawerIndicatorEnabled(true);
            instance.drawerToggle.setToolbarNavigationClickListener(null); //Reset listener
            instance.backArrowShown = false;
        }
    }

    public static File getExternalStorageDir() {
        // Builds a File from the path string of the primary shared storage root; this becomes the
        // home directory of the internal-memory browser.
        return new File(String.valueOf(Environment.getExternalStorageDirectory()));
    }

    /**
     * Counts every call, but shows an ad only on multiples of adInterval and only when one has
     * finished loading. Because onCreate resets adCounter to 4, the fourth call (counter 8) is the
     * first that can show an ad, and after that every eighth call (16, 24 and so on). A call made
     * while no ad is loaded still advances the counter, so that slot is skipped.
     */
    public static void maybeShowInterstitial() {
        adCounter++;
        if (interstitialAd.isLoaded() && adCounter % adInterval == 0) {
            interstitialAd.show();
        }
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // Called once in onCreate and again after each ad is closed, so a fresh ad can be ready
        // for the next show.
        interstitialAd.loadAd(adRequest);
    }

    private void shareApp() {
        String packageName = getPackageName();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                getResources().getString(R.string.share_app_subject));
        // Appends the store listing link, built from the package name, to the share text.
        intent.putExtra(android.content.Intent.EXTRA_TEXT,
                getResources().getString(R.string.share_app_text) + " \n" +
                        "https://play.google.com/store/apps/details?id=" + packageName);
        startActivity(Intent.createChooser(intent, "Share App!"));
    }

    /**
     * Open app page in Play Store.
     */
    private void rateApp() {
        String packageName = getPackageName();
        // Tries the market scheme first, which a store app handles. If no activity accepts it, the
        // catch opens the same listing over http instead.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Opens the store in a separate task and keeps it out of the activity history once the
        // user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Open the publisher's apps in Play Store.
     */
    private void openPublisherApps() {
        // Uses the same market-then-http fallback as rateApp, but with a publisher search instead
        // of a single listing.
        Uri uri = Uri.parse("market://search?q=pub:SamplePublisher");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/search?q=pub:SamplePublisher")));
        }
    }

    /**
     * Show fragment given by parameter and update navigation icon.
     */
    public void showFragment(android.support.v4.app.Fragment fragment, boolean addToBackStack) {
        // Replaces whatever is in the container. When addToBackStack is true, the entry is named
        // after the fragment class, and back restores the previous fragment.
        android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commit();

        // Switches the toolbar to the back arrow; callers that want the drawer icon call
        // updateNavigationIcon(false) afterwards.
        updateNavigationIcon(true);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each drawer entry either launches another activity or swaps the container content. Every
        // path except the missing-card toast falls through to close the drawer and return true,
        // which marks the item as handled.
        int id = item.getItemId();
        if (id == R.id.nav_share) { //Share App
            shareApp();
        } else if (id == R.id.nav_rate) { //Rate App
            rateApp();
        } else if (id == R.id.nav_playstore_apps) { //Other Apps
            openPublisherApps();
        } else if (id == R.id.nav_help) { //Help
            // showFragment turns the back arrow on and the next line turns it off again, so help
            // and about keep the drawer icon while still sitting on the back stack.
            showFragment(new HelpFragment(), true);
            updateNavigationIcon(false);
        } else if (id == R.id.nav_about) { //About
            showFragment(new AboutFragment(), true);
            updateNavigationIcon(false);
        }else if(id==R.id.setting){
            Intent intent=new Intent(this,SettingPreferenceActivity.class);
            // The result returns to onActivityResult, which only passes it to the superclass.
            startActivityForResult(intent, 100);
        }else if(id==R.id.internalMemory){
            File internalMemory=getExternalStorageDir();
            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            Bundle args = new Bundle();
            args.putString("homeDir", internalMemory.getAbsolutePath());
            FileBrowserFragment browserFragment = new FileBrowserFragment();
            browserFragment.setArguments(args);
            // No back-stack entry is added here, so back from this browser acts on whatever
            // entries already exist. With none, back may show a prompt or leave the activity.
            transaction.replace(R.id.container, browserFragment).commit();

        }else if(id==R.id.memroyCard0){
            // Index 0 of the app-specific external directories is primary storage; index 1 is the
            // first secondary volume, and it is null when that volume is not available.
            File[] fileStorage = ContextCompat.getExternalFilesDirs(getApplicationContext(),null);
            if(fileStorage.length>1 && fileStorage[1]!=null) {
                String appDirPath = fileStorage[1].getAbsolutePath();
                // Cuts the app-specific path at its Android segment to get the volume root, e.g.
                // /storage/1A2B-3C4D/Android/data/pkg/files becomes /storage/1A2B-3C4D.
                String volumeRoot = appDirPath.substring(0, appDirPath.indexOf("/Android"));
                File memoryCard = new File(volumeRoot);
                // listFiles returns null when the path is not a readable directory, so this check
                // also rejects a volume that exists but cannot be listed.
                if(memoryCard.exists() && memoryCard.listFiles()!=null) {
                    android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    Bundle args = new Bundle();
                    args.putString("homeDir", memoryCard.getAbsolutePath());
                    FileBrowserFragment browserFragment = new FileBrowserFragment();
                    browserFragment.setArguments(args);
                    transaction.replace(R.id.container, browserFragment).commit();
                }else{
                    Toast.makeText(this,"Memory card doesn't exist", Toast.LENGTH_LONG).show();
                    // Returns before the drawer-closing code, so the drawer stays open while the
                    // message shows.
                    return true;
                }
            }
        }else if(id==R.id.memroyCard1){
            // Works like the previous branch, but for the second secondary volume at index 2.
            File[] fileStorage = ContextCompat.getExternalFilesDirs(getApplicationContext(),null);
           if(fileStorage.length>2 && fileStorage[2]!=null) {
                String appDirPath = fileStorage[2].getAbsolutePath();
                String volumeRoot = appDirPath.substring(0, appDirPath.indexOf("/Android"));
                File memoryCard = new File(volumeRoot);
                if(memoryCard.exists() && memoryCard.listFiles()!=null) {
                    android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    Bundle args = new Bundle();
                    args.putString("homeDir", memoryCard.getAbsolutePath());
                    FileBrowserFragment browserFragment = new FileBrowserFragment();
                    browserFragment.setArguments(args);
                    transaction.replace(R.id.container, browserFragment).commit();
                }else{
                    Toast.makeText(this,"Memory card doesn't exist", Toast.LENGTH_LONG).show();
                    return true;
                }
            }

        }else if (id==R.id.category) {
            android.support.v4.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            CategoryFragment categoryFragment = new CategoryFragment();
            transaction
                    .replace(R.id.container, categoryFragment).addToBackStack((categoryFragment.getClass().getName())).commit();
            updateNavigationIcon(false);
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Offers the share prompt first and tries the rate prompt only if share was not shown, so at
     * most one dialog appears per call. The result tells onBackPressed whether to stop.
     */
    boolean showAppPrompt() {
        boolean isFeedBackShow = showSharePrompt();
        if (!isFeedBackShow) {
            isFeedBackShow = showRatePrompt();
        }
        return isFeedBackShow;
    }

    boolean showSharePrompt() {
        boolean isShown = false;
        // Launch count 3 or any multiple of 9 qualifies, e.g. 3, 9 or 18. After a prompt shows,
        // promptCount becomes 4, 10 or 19, none of which qualify, so the next back press goes
        // through.
        if (promptCount == 3 || promptCount % 9 == 0) {
            android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this).create();
            dialog.setTitle(getResources().getString(R.string.shareTitle));
            dialog.setMessage(getResources().getString(R.string.shareMsg));
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Share Now",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            shareApp();
                        }
                    });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Later",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
            isShown = true;
            promptCount++;
        }
        return isShown;
    }

    boolean showRatePrompt() {
        boolean isShown = false;
        // Never shown again once the user has chosen Rate Now, because that choice is stored in
        // preferences.
        if (!prefs.getBoolean("rateApp", false)) {
            // Qualifies on multiples of 6 that the share prompt did not take, e.g. launch 6 or 12;
            // launch 18 gets the share prompt instead.
            if (promptCount % 6 == 0) {
                updateNavigationIcon(false);
                android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this).create();
                dialog.setTitle(getResources().getString(R.string.rateTitle));
                dialog.setMessage(getResources().getString(R.string.rateMsg));
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Rate Now",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // commit writes synchronously, so the flag is saved before the
                                // store opens.
                                prefsEditor.putBoolean("rateApp", true).commit();
                                rateApp();
                            }
                        });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Later",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
                isShown = true;
                promptCount++;
            }
        }
        return isShown;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            // Prompts are offered only at the root, with an empty back stack. If one is shown,
            // this press is consumed and the activity stays open.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0 && showAppPrompt()) return;
            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
            // Pops one entry per press; when there is nothing to pop, the default behavior
            // finishes the activity.
            if (fm.getBackStackEntryCount() >= 1) {
                fm.popBackStack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Stored for updateNavigationIcon, which needs it together with drawerToggle.
        actionBar = getSupportActionBar();

        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        // The preferences file is named after the app_name string and holds the launch count and
        // the rateApp flag.
        prefs = getSharedPreferences(
                getString(R.string.app_name), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(drawerToggle);
        // Brings the indicator in line with the drawer's current open or closed state.
        drawerToggle.syncState();

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        Menu drawerMenu = navigationView.getMenu();
        // With exactly two directories reported, the first secondary volume gets the memroyCard0
        // entry; with exactly three, only the second volume gets memroyCard1. Each entry made
        // visible is titled with its volume root path.
        File[] fileStorage = ContextCompat.getExternalFilesDirs(getApplicationContext(),null);
        if(fileStorage!=null && fileStorage.length>1) {
            if (fileStorage.length == 2 && fileStorage[1] != null) {
                drawerMenu.findItem(R.id.memroyCard0).setVisible(true);
                String appDirPath = fileStorage[1].getAbsolutePath();
                String volumeRoot = appDirPath.substring(0, appDirPath.indexOf("/Android"));
                drawerMenu.findItem(R.id.memroyCard0).setTitle(volumeRoot);

            }
            if (fileStorage.length == 3 && fileStorage[2] != null) {
                drawerMenu.findItem(R.id.memroyCard1).setVisible(true);
                String appDirPath = fileStorage[2].getAbsolutePath();
                String volumeRoot = appDirPath.substring(0, appDirPath.indexOf("/Android"));
                drawerMenu.findItem(R.id.memroyCard1).setTitle(volumeRoot);
            }
        }

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        //Interstitial Ad
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitialAdUnitId));
        // Only onAdClosed requests a new ad; onAdFailedToLoad just calls the superclass.
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }
        });
        loadInterstitialAd();

        //Mobile Ads initialization
        com.google.android.gms.ads.MobileAds.initialize(this, getResources().getString(R.string.interstitialAdUnitId));
        // Starts the counter at 4, so the first ad can come on the fourth maybeShowInterstitial
        // call rather than the eighth.
        adCounter = adInterval - 4;

        // The launch count defaults to 1 on first run, and the next value is saved right away. On
        // first run, for example, this launch uses 1 and 2 is stored.
        promptCount = prefs.getInt("noOfLaunch", 1);
        prefsEditor.putInt("noOfLaunch", promptCount + 1).commit();

        // Must be set before initCategoryFragment, whose updateNavigationIcon call reaches
        // drawerToggle and actionBar through instance; both of those are assigned above.
        instance = this;

        initCategoryFragment(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Only request code 101 from checkStoragePermission with a granted first result refreshes
        // the category fragment; a denial leaves it unchanged.
        if (grantResults != null && grantResults.length > 0 &&
                requestCode == 101 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            categoryFragment.updateStats();
        }
    }
}
