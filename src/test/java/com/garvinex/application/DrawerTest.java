/*
 * Robolectric tests for the main activity's navigation drawer and back key. Each test starts the
 * activity through the Phone helpers, opens the drawer with the toolbar's navigation button and
 * taps a row by its visible text. It then checks the intent the activity started, the fragment
 * shown, the toolbar title or a dialog. pick, started and navigationButton carry that flow.
 * answers registers apps with the package manager so that intents resolve, and launches seeds the
 * stored launch count that decides which prompt back offers. Robolectric queues started intents,
 * so each expected one is taken with started in the order it was fired.
 */
package com.garvinex.application;

import static com.garvinex.application.Phone.open;
import static com.garvinex.application.Phone.packages;
import static com.garvinex.application.Phone.shown;
import static com.garvinex.application.Phone.toolbar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Test
    public void shareRateAndOtherAppsStartTheirIntents() throws Exception {
        // Until checkActivities is turned on, Robolectric records a started intent without
        // resolving it, so the share chooser is checked with no app installed.
        MainActivity activity = Phone.start();
        pick(activity, "Share app");
        Intent chooser = started(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT; the subject and text are read
        // from that inner intent.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("Try this file manager", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the tail of the text is fixed: it must end with the store page for this package.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.garvinex.application"));
        // No store app: the http pages open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, an intent that nothing resolves would throw, so a browser that
        // views http links is registered before the first fallback link is started.
        answers("browser", Intent.ACTION_VIEW, "http", null);
        pick(activity, "Rate app");
        assertEquals("http://play.google.com/store/apps/details?id=com.garvinex.application", started(activity).getDataString());
        pick(activity, "Other apps");
        assertEquals("http://play.google.com/store/search?q=pub:SamplePublisher", started(activity).getDataString());
        // Once an app answers market URIs, the same two rows start market links instead of http
        // pages.
        answers("store", Intent.ACTION_VIEW, "market", null);
        pick(activity, "Rate app");
        Intent rate = started(activity);
        assertEquals("market://details?id=com.garvinex.application", rate.getDataString());
        // The store intent carries FLAG_ACTIVITY_NO_HISTORY, so the store screen is not kept on
        // the back stack once left.
        assertTrue((rate.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0);
        pick(activity, "Other apps");
        assertEquals("market://search?q=pub:SamplePublisher", started(activity).getDataString());
        // Every row picked above leaves the drawer closed after it acts.
        assertFalse(drawer(activity).isDrawerOpen(Gravity.START));
    }

    @Test
    public void helpOpensTheVideoAndMailsOnlyWhenAnAppCan() throws Exception {
        MainActivity activity = Phone.start();
        pick(activity, "Help");
        // Help replaces the shown fragment, yet the toolbar keeps the drawer icon rather than a
        // back arrow.
        assertTrue(shown(activity) instanceof HelpFragment);
        assertDrawerIcon(activity);
        // The link text and its button both start the same video link.
        for (int id : new int[]{R.id.helpYouTubeUrl, R.id.btnHelpYouTubeUrl}) {
            activity.findViewById(id).performClick();
            assertEquals("https://www.youtube.com/watch?v=AATtmy0TGbE&t=2s", started(activity).getDataString());
        }
        activity.findViewById(R.id.helpEmail).performClick();
        // No app resolves a message/rfc822 send yet, and checkActivities is off here, so this null
        // means the click itself started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Once a mail app answers SEND with type message/rfc822, both email views start the mail
        // intent.
        answers("mail", Intent.ACTION_SEND, null, "message/rfc822");
        for (int id : new int[]{R.id.helpEmail, R.id.btnHelpEmail}) {
            activity.findViewById(id).performClick();
            Intent mail = started(activity);
            assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
            assertEquals("File Manager: question", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        }
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePrivacyPolicy() {
        MainActivity activity = Phone.start();
        pick(activity, "About");
        assertDrawerIcon(activity);
        assertEquals("Version 1.0", Phone.text(activity, R.id.appVer));
        // The privacy link starts PrivacyPolicyFragment as an activity; the test then builds it
        // from that captured intent.
        activity.findViewById(R.id.privacyPolicy).performClick();
        Intent intent = started(activity);
        assertEquals(PrivacyPolicyFragment.class.getName(), intent.getComponent().getClassName());
        // setup runs the built activity from create through resume, so its web view has already
        // been asked to load the page.
        PrivacyPolicyFragment policy = Robolectric.buildActivity(PrivacyPolicyFragment.class, intent).setup().get();
        WebView page = policy.findViewById(R.id.privacyPolicy);
        // The shadow web view records the last URL loaded, which must be the policy page.
        assertEquals("https://example.com/privacy-policy", shadowOf(page).getLastLoadedUrl());
        policy.findViewById(R.id.close).performClick();
        assertTrue(policy.isFinishing());
    }

    @Test
    public void showHiddenFilesFromSettingsListsDotFilesInAnOpenBrowser() throws Exception {
        Phone.file("a.txt", "a");
        // Two hidden entries, one in the root and one in Music, so both the root browser and the
        // Music list can be checked.
        Phone.file(".secret", "s");
        Phone.file("Music/.x.mp3", "x");
        Phone.mediaStore();
        Phone.grant();
        ActivityController<MainActivity> controller = Phone.launch();
        MainActivity activity = controller.get();
        open(activity, R.id.internalMemory);
        // names sorts the entries, so this order is alphabetical, not the grid's; with the setting
        // off the dot files are left out.
        assertEquals("[Music, a.txt]", names(activity));
        pick(activity, "Settings");
        // Settings is started for a result, so its intent sits in the for-result queue rather than
        // the one read by started.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SettingPreferenceActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing and stopping the main activity puts it in the background behind settings, so the
        // later restart goes through its resume path.
        controller.pause().stop();
        SettingPreferenceActivity settings = Robolectric.buildActivity(SettingPreferenceActivity.class, intent).setup().get();
        // Row 0 of the preference list is the hidden-files switch; clicking it stores true in the
        // default preferences.
        shadowOf(settings.getListView()).performItemClick(0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("prefKeyShowHiddenFiles", false));
        settings.finish();
        controller.restart().start().resume();
        Phone.idle();
        // ".secret" sorts before "Music" because a dot comes before any letter.
        assertEquals("[.secret, Music, a.txt]", names(activity));
        // A list opened later, which its resume does not reload, reads the setting too.
        activity.onBackPressed();
        Phone.idle();
        open(activity, R.id.music);
        assertEquals("[.x.mp3]", names(activity));
    }

    @Test
    @Config(shadows = StorageVolumes.class)
    public void storageItemsOpenTheirRootsAndCategoryReturnsHome() {
        // StorageVolumes.card makes a second volume, which appears as a drawer row titled with its
        // path.
        File card = StorageVolumes.card();
        MainActivity activity = Phone.start();
        pick(activity, "Internal memory");
        assertEquals(Phone.root().getPath(), shown(activity).getArguments().getString("homeDir"));
        // The internal row opens a browser rooted at Phone.root with the title Internal.
        assertEquals("Internal", toolbar(activity).getTitle());
        pick(activity, card.getPath());
        assertEquals(card.getPath(), shown(activity).getArguments().getString("homeDir"));
        pick(activity, "Category");
        assertTrue(shown(activity) instanceof CategoryFragment);
        // Category brings back the home fragment and resets the title to the app name.
        assertEquals("File Manager", toolbar(activity).getTitle());
        // The card taken out: its item stays, and says so.
        assertTrue(card.delete());
        pick(activity, card.getPath());
        assertEquals("Memory card doesn't exist", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(activity) instanceof CategoryFragment);
        // The card unavailable: its volume's entry is null, and nothing opens.
        StorageVolumes.cards = new File[]{null};
        pick(activity, card.getPath());
        assertTrue(shown(activity) instanceof CategoryFragment);
    }

    @Test
    @Config(shadows = StorageVolumes.class)
    public void withThreeVolumesTheLastIsTheExternalTileAndMemoryCard2() {
        File last = new File(Phone.root().getParentFile(), "usb");
        assertTrue(last.mkdirs());
        // Two card entries give three volumes: internal, the card and this folder; the last one is
        // what the external tile and the second card row open.
        StorageVolumes.cards = new File[]{StorageVolumes.card(), last};
        MainActivity activity = Phone.start();
        // The second stats line, which starts with a space, is filled even with three volumes.
        assertTrue(Phone.text(activity, R.id.storage1MemStats2).startsWith(" Total:"));
        open(activity, R.id.externalMemory);
        assertEquals(last.getPath(), shown(activity).getArguments().getString("homeDir"));
        // Back returns to the home so that the drawer row can be tried from there.
        activity.onBackPressed();
        Phone.idle();
        pick(activity, last.getPath());
        assertEquals(last.getPath(), shown(activity).getArguments().getString("homeDir"));
        // The last volume unavailable: its entry is null, and the open folder stays.
        StorageVolumes.cards[1] = null;
        pick(activity, last.getPath());
        assertEquals(last.getPath(), shown(activity).getArguments().getString("homeDir"));
    }

    @Test
    public void backClosesTheDrawerThenPopsThenOffersSharingOnTheThirdLaunch() {
        // Seeds the stored launch count at 3 before start; back on the home then offers sharing
        // instead of exiting.
        launches(3);
        MainActivity activity = Phone.start();
        assertDrawerIcon(activity);
        open(activity, R.id.documents);
        assertEquals("Documents", toolbar(activity).getTitle());
        // The back arrow acts as back; the drawer icon returns on the home.
        navigationButton(activity).performClick();
        Phone.idle();
        assertTrue(shown(activity) instanceof CategoryFragment);
        assertDrawerIcon(activity);
        // On the home with the drawer shut, back shows the share prompt and the activity stays
        // open.
        activity.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Share app", shadowOf(prompt).getTitle());
        assertFalse(activity.isFinishing());
        // The positive button starts the share chooser.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals(Intent.ACTION_CHOOSER, started(activity).getAction());
        // Once the prompt has been answered, a second back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateNowOnTheSixthLaunchStopsTheRatePrompt() {
        // At a seeded count of 6, back asks to rate instead.
        launches(6);
        MainActivity activity = Phone.start();
        activity.onBackPressed();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate app", shadowOf(prompt).getTitle());
        // Rate now starts the market details link.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals("market://details?id=com.garvinex.application", started(activity).getDataString());
        // A later launch seeded at 12 finishes on back, and the latest dialog is still the one
        // from before, so no new prompt appeared after Rate now.
        launches(12);
        MainActivity twelfth = Phone.launch().get();
        twelfth.onBackPressed();
        assertTrue(twelfth.isFinishing());
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void openingFoldersNeverShowsTheUnloadedInterstitial() throws Exception {
        Phone.file("a/b/c/d/e/f.txt", "f");
        MainActivity activity = Phone.start();
        open(activity, R.id.internalMemory);
        for (String folder : new String[]{"a", "b", "c", "d", "e"}) {
            GridView grid = activity.findViewById(R.id.gridFiles);
            // Position 0 is the only child folder at each level; idle lets the new fragment commit
            // before its title is read.
            grid.performItemClick(null, 0, 0);
            Phone.idle();
            assertEquals(folder, toolbar(activity).getTitle());
        }
        // Five folder opens start no activity and show no dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    private static void launches(int launch) {
        // Writes the launch counter in the preferences file the activity reads; commit is
        // synchronous, so the value is there before the next start.
        RuntimeEnvironment.getApplication().getSharedPreferences("File Manager", Context.MODE_PRIVATE)
                .edit().putInt("noOfLaunch", launch).commit();
    }

    /** An app on the phone that answers the given intent. */
    private static void answers(String name, String action, String scheme, String type) throws Exception {
        // The package and activity names are built from the given name, so each call adds a
        // separate app.
        ComponentName component = new ComponentName("org.example." + name, "org.example." + name + ".Main");
        IntentFilter filter = new IntentFilter(action);
        // Implicit starts only match filters that include CATEGORY_DEFAULT; without it the intent
        // would not resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) filter.addDataScheme(scheme);
        if (type != null) filter.addDataType(type);
        // The activity is added to the package manager first so that a filter can be attached to
        // it.
        packages().addActivityIfNotPresent(component);
        packages().addIntentFilterForActivity(component, filter);
    }

    /** The toolbar's button opens the drawer; back closes it. */
    private static void assertDrawerIcon(MainActivity activity) {
        // Checks the drawer icon's behaviour: the button opens the drawer at the start edge, and
        // one back closes it without leaving the screen.
        navigationButton(activity).performClick();
        assertTrue(drawer(activity).isDrawerOpen(Gravity.START));
        activity.onBackPressed();
        assertFalse(drawer(activity).isDrawerOpen(Gravity.START));
    }

    private static Intent started(MainActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails with a message instead of returning null, which would otherwise show up later as a
        // NullPointerException.
        if (intent == null) fail("nothing started");
        return intent;
    }

    private static DrawerLayout drawer(MainActivity activity) {
        return activity.findViewById(R.id.drawer_layout);
    }

    private static View navigationButton(MainActivity activity) {
        Toolbar toolbar = toolbar(activity);
        // The first ImageButton child of the toolbar is taken as the navigation button.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        }
        throw new AssertionError("no navigation button");
    }

    /** Opens the drawer with the toolbar's button and taps the row with this title. */
    private static void pick(MainActivity activity, String title) {
        navigationButton(activity).performClick();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Each child of the navigation view is cast to TextView and matched on its text; volume
        // rows are titled with their path, so a path picks them.
        for (int i = 0; i < nav.getChildCount(); i++) {
            if (((TextView) nav.getChildAt(i)).getText().toString().equals(title)) {
                nav.getChildAt(i).performClick();
                // Idling runs the posted work, so the row's fragment change or started intent is
                // in place when pick returns.
                Phone.idle();
                return;
            }
        }
        fail("no drawer item " + title);
    }

    private static String names(MainActivity activity) {
        // TreeSet sorts the names and drops duplicates, and its toString gives a form such as
        // "[Music, a.txt]".
        return new TreeSet<>(Phone.names(activity)).toString();
    }
}
