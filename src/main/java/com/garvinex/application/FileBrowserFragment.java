/*
 * Shows the files of one directory, or of a category gathered from MediaStore or the package
 * manager, in a grid and a list that share the same mFiles list. Each loader fills mFiles, and
 * sortFiles orders it, puts folders ahead of files, drops hidden entries unless they are shown,
 * copies the result into both adapters' allFiles and saves the sort choice. The adapters'
 * filterByName later rebuilds mFiles from allFiles. A long-press enters edit mode, where
 * mSelectedPositions holds indexes into mFiles. Copy, cut and delete move absolute paths into the
 * shared SelectionManager, and paste or a confirmed delete starts a background task whose
 * completion Runnable reloads the current source.
 */
package com.garvinex.application;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Fragment that lists the files of a directory or of a category in a grid or a list.
 */
public class FileBrowserFragment extends android.support.v4.app.Fragment implements SearchView.OnQueryTextListener,
        CreateFileFolderDialog.NameInputListener, DeleteConfirmationDialog.DeleteConfirmListener,
        SortListener, RenameDialog.RenameListener, DialogCallback {
    /**
     * Log tag, used only by the debug line at the end of sortFiles.
     */
    String TAG = "MainFragment";
    /**
     * Progress dialog shown while a paste or a delete runs. onCancel and onDestroy dismiss it, and
     * onActivityCreated can show a new one after recreation.
     */
    ProgressDialog mProgressDialog;
    ListView mListView;
    /**
     * Set in onCreateOptionsMenu. The menu helpers below dereference it, so they can only run once
     * the options menu has been created.
     */
    private Menu mMenu;
    /**
     * Adapter for the grid. It and mListAdapter read rows from mFiles but keep their own allFiles
     * copy as the base for name filtering.
     */
    private GridFileAdapter mGridAdapter;
    private android.support.v7.app.ActionBar mActionBar;
    /**
     * The rows currently on screen. Selected positions and popup positions are indexes into this
     * list, so after any reload, sort or filter the same index can name a different file.
     */
    private List<File> mFiles;
    /**
     * Positions in mFiles picked in edit mode. Saved under "arrayListSelect" and restored in
     * onCreateView.
     */
    private ArrayList<Integer> mSelectedPositions;
    /**
     * True while long-press selection is active. Item clicks toggle selection instead of opening,
     * and the adapters dim the selected rows.
     */
    private boolean mEditMode;
    /**
     * Directory taken from the "homeDir" argument. It is the target of paste and of new files and
     * folders, and updateTitle compares it with the storage root.
     */
    private File mHomeDir = null;
    /**
     * True while the floating-button overlay is open. The back key closes the overlay before any
     * other back handling runs.
     */
    private boolean mFabOpen = false;
    /**
     * Either the grid or the list label string, read from the "ViewType" preference. It decides
     * which of the two views is visible.
     */
    String mViewType;
    GridView mGridView;
    LinearLayout mFabClickLayout;
    RelativeLayout mMainLayout;
    ListFileAdapter mListAdapter;
    /**
     * Category name from the "category" argument, or null when browsing a directory. Reloads,
     * menus, popups and long-press all branch on it.
     */
    String mCategory;
    /**
     * Bucket of the Images or Video category, read from the "id" argument. It is 0 for Audio,
     * whose query ignores it.
     */
    long mBucketId;
    String mBucketName;
    int mMediaType; //1: Images 2: Video 3: Audio
    boolean mShowHidden = false;
    /**
     * Set to this fragment in onAttach. Paste and delete call its onConfirm before they start and
     * its onCancel when they finish.
     */
    DialogCallback mProgressListener;
    /**
     * Preferences file named after the app. It holds "SortType", "Order" and "ViewType". The
     * show-hidden switch is read from the default preferences instead.
     */
    SharedPreferences mPrefs;
    /**
     * True while the selection contains a directory, kept in step with the share item being
     * hidden.
     */
    boolean mHasDirSelected = false;
    /**
     * True from onConfirm until onCancel. Saved as "isTaskRunning" so a recreated screen can show
     * the progress dialog again.
     */
    boolean mTaskRunning = false;

    /**
     * Fragments need a public no-argument constructor so the platform can recreate them. Every
     * input comes in through the arguments Bundle.
     */
    public FileBrowserFragment() {
    }

    /**
     * Loads List of items by bucketId.
     *
     * @param bucketId  Bucket of the images or videos.
     * @param mediaType 1: Images 2: Video 3: Audio
     */
    private void loadMediaFiles(long bucketId, int mediaType) {
        // Any failure, such as a null cursor or a detached activity, is only printed. Control then
        // still reaches sortFiles with whatever rows were added.
        try {
            // Clears the list in place. The adapters' allFiles lists are separate, so they keep
            // the old rows until sortFiles copies the new ones across.
            mFiles.clear();
            if (mediaType == 1) {
                // The query returns the newest first. sortFiles then reorders by the saved
                // preference, so this order lasts only when the saved sort type matches no known
                // label.
                final String orderBy = MediaStore.Images.Media.DATE_TAKEN;
                // Limits the rows to one bucket, with the bucket id written into the clause as a
                // quoted literal.
                String selection = MediaStore.Images.Media.BUCKET_ID +
                        " = \"" + bucketId + "\"";
                // Only the DATA column, the file path, is read to build each File. _ID is fetched
                // but not used.
                String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};

                ContentResolver contentResolver = getActivity().getContentResolver();
                Cursor imageCursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, null, orderBy + " DESC");
                // moveToFirst returns false on an empty result, so an empty bucket leaves mFiles
                // empty.
                if (imageCursor.moveToFirst()) {
                    do {
                        int columnIndexData = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        mFiles.add(new File(imageCursor.getString(columnIndexData)));
                    } while (imageCursor.moveToNext());
                }
                imageCursor.close();
            } else if (mediaType == 2) {
                final String orderBy = MediaStore.Video.Media.DATE_TAKEN;
                String selection = MediaStore.Video.Media.BUCKET_ID +
                        " = \"" + bucketId + "\"";
                String[] projection = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};

                ContentResolver contentResolver = getActivity().getContentResolver();
                Cursor videoCursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, null, orderBy + " DESC");
                if (videoCursor.moveToFirst()) {
                    do {
                        int columnIndexData = videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
                        mFiles.add(new File(videoCursor.getString(columnIndexData)));
                    } while (videoCursor.moveToNext());
                }
                videoCursor.close();
            } else if (mediaType == 3) {
                // Audio has no selection, so every audio row on external storage is listed, newest
                // added first.
                final String orderBy = MediaStore.Audio.Media.DATE_ADDED;
                String selection = null;
                String[] projection = new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID};

                ContentResolver contentResolver = getActivity().getContentResolver();
                Cursor audiocursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        projection, selection, null, orderBy + " DESC");
                if (audiocursor.moveToFirst()) {
                    do {
                        int columnIndexData = audiocursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                        mFiles.add(new File(audiocursor.getString(columnIndexData)));
                    } while (audiocursor.moveToNext());
                }
                audiocursor.close();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sorts with the saved preferences. Without saved values it falls back to last-modified
        // descending, the same defaults loadHomeDirectory uses.
        sortFiles(mPrefs.getString("SortType", getString(R.string.sort_lastModify)), mPrefs.getString("Order", getString(R.string.sort_descending)));
    }

    /**
     * The bit test checks FLAG_SYSTEM. loadInstalledApps compares the result with its isSystem
     * flag to keep one group or the other.
     */
    private boolean isSystemApp(ResolveInfo pkgInfo) {
        return ((pkgInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Loads Compressed Files.
     */
    private void loadCompressedFiles() {
        // Asks the MediaStore files table for archive rows, newest modified first. sortFiles is
        // not called, so this query order stands, and hidden entries are not filtered out.
        ContentResolver cr = getActivity().getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA};
        // Assigns a new list instead of clearing the old one, so the adapters, which read mFiles
        // through the fragment, see the new list on their next draw.
        mFiles = new ArrayList<>();
        String selection = MediaStore.Files.FileColumns.MIME_TYPE + " IN(?, ?) ";
        // The two placeholders in the selection are bound in order to the MIME types that the
        // platform map gives for "zip" and "rar".
        String[] selectionArgs = new String[]{
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("zip"),
                MimeTypeMap.getSingleton().getMimeTypeFromExtension("rar")};
        Cursor cursor = cr.query(uri, projection, selection, selectionArgs, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
        // The adapters are refreshed only when at least one row exists. With no rows, their
        // allFiles is left as it was and they are not notified.
        if (cursor.moveToFirst()) {
            do {
                // Index 1 is DATA, because the projection lists _ID first and DATA second.
                mFiles.add(new File(cursor.getString(1)));
                // The cursor is advanced by hand, and the loop ends once isAfterLast turns true
                // after the last row.
                cursor.moveToNext();
            } while (!cursor.isAfterLast());
            mGridAdapter.allFiles.clear();
            mGridAdapter.allFiles.addAll(mFiles);
            mListAdapter.allFiles.clear();
            mListAdapter.allFiles.addAll(mFiles);
            mGridAdapter.notifyDataSetChanged();
            mListAdapter.notifyDataSetChanged();
        }
        cursor.close();
    }

    /**
     * Loads Document Files.
     */
    private void loadDocumentFiles() {
        // Same pattern as loadCompressedFiles, for seven document types: the rows come in
        // newest-modified order, without sortFiles and without hidden filtering.
        ContentResolver cr = getActivity().getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA};
        // Seven placeholders, one for each MIME lookup in selectionArgs, in the same order.
        String selection = MediaStore.Files.FileColumns.MIME_TYPE + " IN(?,?,?,?,?,?,?) ";
        String[] selectionArgs = new String[]{
                MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension("pdf"),
                MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension("txt"),
                MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension("doc"),
                MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension("xls"),
                MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension("ppt"),
                MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension("xlsx"),
                MimeTypeMap.getSingleton()
                        .getMimeTypeFromExtension("docx")};
        // Made before the query, so a query with no matches leaves an empty mFiles while the
        // adapters' allFiles stays unchanged.
        mFiles = new ArrayList<>();
        Cursor cursor = cr.query(uri, projection, selection, selectionArgs, MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
        if (cursor.moveToFirst()) {
            do {
                mFiles.add(new File(cursor.getString(1)));
                cursor.moveToNext();
            } while (!cursor.isAfterLast());
            mGridAdapter.allFiles.clear();
            mGridAdapter.allFiles.addAll(mFiles);
            mListAdapter.allFiles.clear();
            mListAdapter.allFiles.addAll(mFiles);
            mGridAdapter.notifyDataSetChanged();
            mListAdapter.notifyDataSetChanged();
        }
        cursor.close();
    }

    /**
     * Loads Recently modified/added files
     */
    private void loadRecentFiles() {
        // Clears in place. Unlike the two loaders above, the adapters here are refreshed even when
        // the query returns nothing.
        mFiles.clear();
        ContentResolver cr = getActivity().getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DATA};
        // No selection, so files of every type qualify. The sort clause ends in "Limit 200", which
        // caps the result at the 200 rows modified most recently.
        Cursor cursor = cr.query(uri,
                projection,
                null,
                null,
                MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC Limit 200");
        if (cursor.moveToFirst()) {
            do {
                // Index 2 is DATA, the third entry in this projection.
                mFiles.add(new File(cursor.getString(2)));
                cursor.moveToNext();
            } while (!cursor.isAfterLast());
        }
        cursor.close();
        // allFiles gets the new list too, so the next filterByName rebuilds mFiles from it.
        mGridAdapter.allFiles.clear();
        mGridAdapter.allFiles.addAll(mFiles);
        mListAdapter.allFiles.clear();
        mListAdapter.allFiles.addAll(mFiles);
        mGridAdapter.notifyDataSetChanged();
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Shows Edit mode view.
     */
    private void showEditMenu() {
        // Enters selection mode. Delete, copy and cut are shown, and the normal group and paste
        // are hidden. Share is hidden for the two app categories.
        mEditMode = true;
        mMenu.findItem(R.id.cancel).setVisible(false);
        mMenu.findItem(R.id.delete).setVisible(true);
        mMenu.findItem(R.id.copy).setVisible(true);
        if (mCategory != null) {
            if (mCategory.equalsIgnoreCase("System Apps") || mCategory.equalsIgnoreCase("User Apps")) {
                mMenu.findItem(R.id.share).setVisible(false);
            } else {
                mMenu.findItem(R.id.share).setVisible(true);
            }
        } else {
            mMenu.findItem(R.id.share).setVisible(true);
        }
        mMenu.findItem(R.id.cut).setVisible(true);
        mMenu.findItem(R.id.paste).setVisible(false);
        mMenu.setGroupVisible(R.id.grpMain, false);
    }

    /**
     * Shows default view
     */
    private void exitEditMode() {
        // Leaves selection mode. Clearing mSelectedPositions before the redraw lets both adapters
        // draw every row at full alpha again.
        mEditMode = false;
        // The title is rebuilt from the arguments and the directory, replacing the "n selected"
        // text.
        mSelectedPositions.clear();
        updateTitle();
        mGridAdapter.notifyDataSetChanged();
        mListAdapter.notifyDataSetChanged();
        mMenu.findItem(R.id.cancel).setVisible(false);
        mMenu.findItem(R.id.delete).setVisible(false);
        mMenu.findItem(R.id.copy).setVisible(false);
        mMenu.findItem(R.id.share).setVisible(false);
        mMenu.findItem(R.id.cut).setVisible(false);
        mMenu.findItem(R.id.paste).setVisible(false);
        mMenu.setGroupVisible(R.id.grpMain, true);
    }

    /**
     * Shows Paste Menu
     */
    private void showPasteMenu() {
        // Leaves edit mode and clears the local selection, because the chosen paths already live
        // in the shared SelectionManager. Both adapters redraw, so no row stays dimmed.
        mEditMode = false;
        // The selection tools are hidden here because the selected paths now live in
        // SelectionManager.
        mMenu.findItem(R.id.delete).setVisible(false);
        mMenu.findItem(R.id.copy).setVisible(false);
        mMenu.findItem(R.id.share).setVisible(false);
        mMenu.findItem(R.id.cut).setVisible(false);
        // Cancel and paste are the only actions left, so the user can drop the pending copy or cut
        // or complete it in any folder.
        mMenu.findItem(R.id.cancel).setVisible(true);
        mMenu.findItem(R.id.paste).setVisible(true);
        mMenu.setGroupVisible(R.id.grpMain, false);
        mSelectedPositions.clear();
        mGridAdapter.notifyDataSetChanged();
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Sets default menu and clears the selection
     */
    private void resetAfterPaste() {
        // Returns the menu to its browsing state and drops both the shared and the local
        // selection.
        mMenu.findItem(R.id.delete).setVisible(false);
        mMenu.findItem(R.id.copy).setVisible(false);
        mMenu.findItem(R.id.share).setVisible(false);
        mMenu.findItem(R.id.cut).setVisible(false);
        mMenu.findItem(R.id.cancel).setVisible(false);
        mMenu.findItem(R.id.paste).setVisible(false);
        mMenu.setGroupVisible(R.id.grpMain, true);
        SelectionManager.instance.reset();
        mSelectedPositions.clear();
        updateTitle();
        // Only the grid adapter is notified here.
        mGridAdapter.notifyDataSetChanged();
    }

    /**
     * The title is the category name when a "category" argument exists. Otherwise it is "Internal"
     * for the storage root or the directory's own name, so a folder ".../Music" shows "Music".
     */
    private void updateTitle() {
        File file = MainActivity.getExternalStorageDir();
        String categoryName = getArguments().getString("category");
        if (categoryName != null) {
            mActionBar.setTitle(categoryName);
        } else {
            if (file.getAbsolutePath().equalsIgnoreCase(mHomeDir.getAbsolutePath())) {
                mActionBar.setTitle("Internal");
                // At the storage root, MainActivity.updateNavigationIcon is called with false.
                MainActivity.updateNavigationIcon(false);
            } else {
                mActionBar.setTitle(mHomeDir.getName());
            }
        }
    }

    /**
     * Shares Selected Files
     */
    private void shareSelectedFiles() {
        // Each selected position becomes a content URI through FileProvider with the authority
        // "<package>.fileprovider", which must match the provider entry of the app's manifest.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        String appPackageName = getActivity().getPackageName();
        intent.setType("*/*");
        ArrayList<Uri> uris = new ArrayList<>();
        for (int index = 0; index < mSelectedPositions.size(); index++) {
            uris.add(FileProvider.getUriForFile(getActivity().getApplicationContext(), appPackageName + ".fileprovider", mFiles.get(mSelectedPositions.get(index))));
        }
        intent.putExtra(Intent.EXTRA_STREAM, uris);
        // The read grant lets the receiving app open the content URIs without storage permission
        // of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getActivity().startActivity(Intent.createChooser(intent, getActivity().getResources().getString(R.string.share_result)));
        // Clears the selection first. exitEditMode also clears it, then redraws and restores the
        // menu.
        mSelectedPositions.clear();
        exitEditMode();
    }

    /**
     * Perform File paste operation.
     */
    private void pasteFiles() {
        // Sets mTaskRunning through onConfirm, so a screen recreated during the copy shows the
        // progress dialog again.
        mProgressListener.onConfirm();
        // The dialog cannot be cancelled, so it closes only through onCancel or onDestroy.
        mProgressDialog = ProgressDialog.show(getActivity(), "", "Please Wait", false, false);
        // The mode string chosen by the cut or copy action decides the boolean handed to
        // FileCopyTask: true for Cut, false for Copy. The destination is always mHomeDir.
        if ("Cut".equalsIgnoreCase(SelectionManager.instance.getMode())) {
            new FileCopyTask(getActivity(), mHomeDir.getAbsolutePath(), SelectionManager.instance.selectedPaths, true, mProgressListener,
                    new Runnable() {
                        @Override
                        public void run() {
                            // Completion Runnable: it clears the shared selection, restores the
                            // menu, dismisses the dialog through onCancel, then reloads whatever
                            // this screen shows.
                            SelectionManager.instance.reset();
                            resetAfterPaste();
                            mProgressListener.onCancel();
                            mTaskRunning = false;
                            // Only Images, Video, Documents, Compressed and Recent are reloaded
                            // for a category. Audio and the app categories keep their current
                            // rows.
                            if (mCategory != null) {
                                if (mCategory.equalsIgnoreCase("Images") ||
                                        mCategory.equalsIgnoreCase("Video")) {
                                    loadMediaFiles(mBucketId, mMediaType);
                                } else if (mCategory.equalsIgnoreCase("Documents")) {
                                    loadDocumentFiles();
                                } else if (mCategory.equalsIgnoreCase("Compressed")) {
                                    loadCompressedFiles();
                                } else if (mCategory.equalsIgnoreCase("Recent")) {
                                    loadRecentFiles();
                                }
                            } else {
                                loadHomeDirectory();
                            }
                        }
                    }, getActivity()).execute();

        } else if ("Copy".equalsIgnoreCase(SelectionManager.instance.getMode())) {
            // Copy uses the same completion steps as Cut. mTaskRunning is cleared by onCancel
            // alone.
            new FileCopyTask(getActivity(), mHomeDir.getAbsolutePath(), SelectionManager.instance.selectedPaths, false, mProgressListener,
                    new Runnable() {
                        @Override
                        public void run() {
                            SelectionManager.instance.reset();
                            resetAfterPaste();
                            mProgressListener.onCancel();
                            if (mCategory != null) {
                                if (mCategory.equalsIgnoreCase("Images") ||
                                        mCategory.equalsIgnoreCase("Video")) {
                                    loadMediaFiles(mBucketId, mMediaType);
                                } else if (mCategory.equalsIgnoreCase("Documents")) {
                                    loadDocumentFiles();
                                } else if (mCategory.equalsIgnoreCase("Compressed")) {
                                    loadCompressedFiles();
                                } else if (mCategory.equalsIgnoreCase("Recent")) {
                                    loadRecentFiles();
                                }
                            } else {
                                loadHomeDirectory();
                            }
                        }
                    }, getActivity()).execute();
        }
    }

    /**
     * Loads the launchable apps, either the system or the user ones.
     */
    private void loadInstalledApps(boolean isSystem) {
        // The query matches launcher entries, that is ACTION_MAIN with CATEGORY_LAUNCHER, so only
        // apps with a launcher activity are listed.
        Intent installAppIntent = new Intent(Intent.ACTION_MAIN, null);
        installAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mFiles = new ArrayList<>();
        PackageManager manager = getActivity().getPackageManager();
        // An app with several launcher activities returns several ResolveInfo entries, so its APK
        // path is added once for each of them.
        List<ResolveInfo> installedAppList = manager.queryIntentActivities(installAppIntent, 0);
        for (int i = 0; i < installedAppList.size(); i++) {
            if (isSystem == isSystemApp(installedAppList.get(i))) {
                // Each row is the app's publicSourceDir APK file. A click or a popup later reads
                // the package name back from that archive.
                File file = new File(installedAppList.get(i).activityInfo.applicationInfo.publicSourceDir);
                mFiles.add(file);
            }
        }
        // Sorted and filtered like any other listing, so a hidden APK path is dropped when hidden
        // entries are not shown.
        sortFiles(mPrefs.getString("SortType", getString(R.string.sort_lastModify)), mPrefs.getString("Order", getString(R.string.sort_descending)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The show-hidden flag is read before initViews because the loaders that initViews calls
        // consult mShowHidden.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.frag_main, container, false);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Show-hidden is read from the default preferences, where the setting stores it. The check
        // on resume rereads it from there.
        mShowHidden = sp.getBoolean(getResources().getString(R.string.prefKeyShowHiddenFiles), false);

        initViews(view);
        // initViews has just replaced mSelectedPositions with an empty list, so the saved
        // selection and edit flag are restored after it, and the title shows the restored count.
        if (savedInstanceState != null) {
            mEditMode = savedInstanceState.getBoolean("editMode", false);
            mSelectedPositions = savedInstanceState.getIntegerArrayList("arrayListSelect");
            if (mEditMode) {
                mActionBar.setTitle(mSelectedPositions.size() + " " + getString(R.string.selected));
            }
        }
        return view;
    }

    @Override
    public void onConfirm() {
        // Start callback from DialogCallback. It marks a background task as running.
        mTaskRunning = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Request code 1 is the uninstall intent from createAppPopup. The app list is reloaded
            // so a removed app drops out. Exceptions are ignored.
            if (requestCode == 1) {
                if (mCategory != null) {
                    if (mCategory.equalsIgnoreCase("User Apps")) {
                        loadInstalledApps(false);
                    } else if (mCategory.equalsIgnoreCase("System Apps")) {
                        loadInstalledApps(true);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment acts as its own progress listener for the paste and delete tasks.
        mProgressListener = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps its fields across configuration changes, so mFiles,
        // mCategory and mTaskRunning survive a rotation, while onCreateView still runs again and
        // rebuilds the views.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears the menu so that inflating R.menu.main again does not add its items twice.
        menu.clear();
        mMenu = menu;
        inflater.inflate(R.menu.main, menu);
        menu.findItem(R.id.paste).setVisible(false);
        menu.findItem(R.id.cancel).setVisible(false);
        MenuItem item = menu.findItem(R.id.action_search);
        // The SearchView is built with the action bar's themed context. Its query listener is
        // attached only in onOptionsItemSelected, when the search item is chosen.
        SearchView searchView = new SearchView(((MainActivity) getActivity()).getSupportActionBar().getThemedContext());
        android.support.v4.view.MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        android.support.v4.view.MenuItemCompat.setActionView(item, searchView);
        // Search is hidden for the two app categories and shown everywhere else.
        if (mCategory != null) {
            if (mCategory.equalsIgnoreCase("User Apps") || mCategory.equalsIgnoreCase("System Apps")) {
                item.setVisible(false);
            } else {
                item.setVisible(true);

            }
        } else {
            item.setVisible(true);

        }
        // Only the toggle for the other layout is shown. While the grid is visible, the list item
        // is offered.
        if (mViewType.equalsIgnoreCase(getString(R.string.action_gridview))) {
            menu.findItem(R.id.action_gridView).setVisible(false);
            menu.findItem(R.id.action_listView).setVisible(true);
        } else if (mViewType.equalsIgnoreCase(getString(R.string.action_listview))) {
            menu.findItem(R.id.action_gridView).setVisible(true);
            menu.findItem(R.id.action_listView).setVisible(false);
        }

        // Rebuilds the edit-mode menu when the menu is recreated, for example after a rotation
        // that kept mEditMode true.
        if (mEditMode) {
            menu.findItem(R.id.delete).setVisible(true);
            menu.findItem(R.id.copy).setVisible(true);
            if (mCategory != null) {
                if (mCategory.equalsIgnoreCase("System Apps") || mCategory.equalsIgnoreCase("User Apps")) {
                    menu.findItem(R.id.share).setVisible(false);
                } else {
                    menu.findItem(R.id.share).setVisible(true);
                }
            } else {
                menu.findItem(R.id.share).setVisible(true);
            }
            menu.findItem(R.id.cut).setVisible(true);
            menu.setGroupVisible(R.id.grpMain, false);
        } else {
            menu.findItem(R.id.delete).setVisible(false);
            menu.findItem(R.id.copy).setVisible(false);
            menu.findItem(R.id.share).setVisible(false);
            menu.findItem(R.id.cut).setVisible(false);
            // When a copy or cut is pending in SelectionManager, the paste menu appears, so paths
            // chosen in one folder can be pasted after navigating to another.
            if (!"BROWSE".equalsIgnoreCase(SelectionManager.instance.getMode())) {
                showPasteMenu();
            }
        }
    }

    /**
     * Called when a grid or list item is clicked.
     *
     * @param v        The clicked item view.
     * @param position Index of the item.
     */
    void onFileClicked(View v, int position) {
        // In edit mode a click toggles the row. The alpha of 0.45 matches what the adapters draw
        // for selected rows.
        if (mEditMode) {
            if (mSelectedPositions.contains(position)) {
                v.setAlpha(1f);
                // Wrapping the position in an Integer makes remove delete by value. remove(int)
                // would delete by index instead.
                mSelectedPositions.remove(new Integer(position));
            } else {
                v.setAlpha(.45f);
                mSelectedPositions.add(new Integer(position));
            }
            // Rescans the whole selection after every toggle. Selecting a file shows share, adding
            // a folder hides it, and removing that folder shows it again.
            boolean isDirSelected = false;
            for (int i = 0; i < mSelectedPositions.size(); i++) {
                if (mFiles.get(mSelectedPositions.get(i)).isDirectory()) {
                    isDirSelected = true;
                    mHasDirSelected = true;
                    mMenu.findItem(R.id.share).setVisible(false);
                    break;
                }
            }
            if (!isDirSelected) {
                mHasDirSelected = false;
                mMenu.findItem(R.id.share).setVisible(true);
            }
            mActionBar.setTitle(mSelectedPositions.size() + " " + getString(R.string.selected));
        } else {
            // Outside edit mode, MainActivity.maybeShowInterstitial runs before the item is
            // opened.
            MainActivity.maybeShowInterstitial();
            File file = mFiles.get(position);
            // A directory opens in a new browser fragment whose "homeDir" argument is the folder's
            // absolute path. It is handed to MainActivity.showFragment.
            if (file.isDirectory()) {
                Bundle bundle = new Bundle();
                bundle.putString("homeDir", file.getAbsolutePath());
                FileBrowserFragment browserFragment = new FileBrowserFragment();
                browserFragment.setArguments(bundle);
                ((MainActivity) getActivity()).showFragment(browserFragment, true);
            } else {
                // In the app categories each row is an APK path. The package name is read from the
                // archive and its launch intent is started. Any exception falls through to the
                // generic file handling below.
                if (mCategory != null && (mCategory.equalsIgnoreCase("User Apps") || mCategory.equalsIgnoreCase("System Apps"))) {
                    try {
                        String filePath = file.getAbsolutePath();
                        PackageInfo packageInfo = getActivity().getPackageManager().getPackageArchiveInfo(filePath, 0);
                        final String packageName = packageInfo.applicationInfo.packageName;
                        Intent launchIntent = getActivity().getPackageManager()
                                .getLaunchIntentForPackage(packageName);
                        startActivity(launchIntent);
                        return;
                    } catch (Exception e) {

                    }
                }
                // The extension is the text after the last dot. "photo.tar.gz" gives "gz",
                // "README" gives "", and ".nomedia" gives "nomedia" because the dot at 0 is
                // greater than the separator index of -1.
                String extension = "";
                String fileName = file.getName();
                int dot = fileName.lastIndexOf('.');
                int separator = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));

                if (dot > separator) {
                    extension = fileName.substring(dot + 1);
                }

                // A file without an extension opens the chooser dialog with its path under
                // "selFile".
                if (extension.isEmpty()) {
                    FileOpenDialogFragment fileOpenDialogFragment = new FileOpenDialogFragment();
                    Bundle bundleFile = new Bundle();
                    bundleFile.putString("selFile", file.getAbsolutePath());
                    fileOpenDialogFragment.setArguments(bundleFile);
                    fileOpenDialogFragment.show(getFragmentManager(), "FileOpen");
                } else {
                    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    // An unknown extension gets the wildcard type, which is neither an image type
                    // nor null.
                    if (type == null)
                        type = "*/*";

                    // Image types open in the in-app fullscreen viewer. Any other type goes to
                    // FileUtils.openFile, and an exception there becomes a short toast.
                    if (type.contains("image/")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("filePath", file.getPath());
                        FullscreenImageFragment imageViewFragment = new FullscreenImageFragment();
                        imageViewFragment.setArguments(bundle);
                        ((MainActivity) getActivity()).showFragment(imageViewFragment, true);
                    } else {
                        try {
                            FileUtils.openFile(getActivity(), file);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), "No app found to open file: " + file.getName(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }

    /**
     * The sortBy and order values are compared against string resources. The sort dialog passes
     * its button and radio labels, so those labels must read exactly as these strings. An
     * unrecognised sortBy leaves the order untouched but still runs the filtering and saving
     * below.
     */
    void sortFiles(String sortBy, String order) {
        if (getString(R.string.sort_lastModify).equalsIgnoreCase(sortBy)) {
            // Raw Comparators cast each element to File. Sorting oldest first and reversing for
            // descending gives newest first, so times 100, 300, 200 become 300, 200, 100.
            Collections.sort(mFiles, new Comparator() {
                public int compareByModified(File file1, File file2) {
                    // lastModified is a long, widened to double for Double.compare.
                    return Double.compare(file1.lastModified(), file2.lastModified());
                }

                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByModified((File) lhs, (File) rhs);
                }
            });
            if (getString(R.string.sort_descending).equalsIgnoreCase(order)) {
                Collections.reverse(mFiles);
            }
        } else if (getString(R.string.sort_name).equalsIgnoreCase(sortBy)) {
            Collections.sort(mFiles, new Comparator() {
                public int compareByName(File file1, File file2) {
                    String fileOne = file1.getName();
                    String fileTwo = file2.getName();
                    // Case-insensitive, so "apple" sorts before "Banana", while a case-sensitive
                    // order would put "Banana" first.
                    return String.CASE_INSENSITIVE_ORDER.compare(fileOne, fileTwo);
                }

                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByName((File) lhs, (File) rhs);
                }
            });
            if (getString(R.string.sort_descending).equalsIgnoreCase(order)) {
                Collections.reverse(mFiles);
            }
        } else if (getString(R.string.sort_size).equalsIgnoreCase(sortBy)) {
            // Ascending by File.length. For a regular file that is its size in bytes.
            Collections.sort(mFiles, new Comparator() {
                public int compareBySize(File file1, File file2) {
                    return Double.compare(file1.length(), file2.length());
                }

                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareBySize((File) lhs, (File) rhs);
                }
            });
            if (getString(R.string.sort_descending).equalsIgnoreCase(order)) {
                Collections.reverse(mFiles);
            }
        } else if (getString(R.string.sort_type).equalsIgnoreCase(sortBy)) {
            Collections.sort(mFiles, new Comparator() {
                // Compares extensions only, using the same last-dot rule as onFileClicked. Names
                // without an extension give "" and sort first in ascending order, so "b.jpg" comes
                // before "a.txt", and "notes" before both.
                public int compareByType(File file1, File file2) {
                    String extension = "";
                    String fileOne = file1.getName();
                    int dotOne = fileOne.lastIndexOf('.');
                    int separatorOne = Math.max(fileOne.lastIndexOf('/'), fileOne.lastIndexOf('\\'));

                    if (dotOne > separatorOne) {
                        extension = fileOne.substring(dotOne + 1);
                    }
                    String extension2 = "";
                    String fileTwo = file2.getName();
                    int dotTwo = fileTwo.lastIndexOf('.');
                    int separatorTwo = Math.max(fileTwo.lastIndexOf('/'), fileTwo.lastIndexOf('\\'));

                    if (dotTwo > separatorTwo) {
                        extension2 = fileTwo.substring(dotTwo + 1);
                    }
                    return String.CASE_INSENSITIVE_ORDER.compare(extension, extension2);
                }

                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareByType((File) lhs, (File) rhs);
                }
            });
            // Collections.sort is stable, so files with equal keys keep their earlier relative
            // order. The reverse then flips that order as well.
            if (getString(R.string.sort_descending).equalsIgnoreCase(order)) {
                Collections.reverse(mFiles);
            }
        }
        // Directories first, then files; hidden entries only when they are to be shown
        List<File> plainFiles = new ArrayList<>();
        // Keeps the sorted list and starts a new mFiles. Directories go straight into it and files
        // into plainFiles, so each group keeps the sorted order.
        List<File> sorted = mFiles;
        mFiles = new ArrayList<>();
        for (int i = 0; i < sorted.size(); i++) {
            if (sorted.get(i).isDirectory()) {
                // When hidden entries are shown, both inner branches add the entry. When they are
                // not, only entries with isHidden false are kept.
                if (mShowHidden) {
                    if (sorted.get(i).isHidden()) {
                        mFiles.add(sorted.get(i));
                    } else {
                        mFiles.add(sorted.get(i));
                    }
                } else {
                    if (!sorted.get(i).isHidden()) {
                        mFiles.add(sorted.get(i));
                    }
                }
            } else {
                if (mShowHidden) {
                    if (sorted.get(i).isHidden()) {
                        plainFiles.add(sorted.get(i));
                    } else {
                        plainFiles.add(sorted.get(i));
                    }
                } else {
                    if (!sorted.get(i).isHidden()) {
                        plainFiles.add(sorted.get(i));
                    }
                }
            }
        }
        // Files follow the directories. Sorting by name ascending gives folders "A", "b" and then
        // files "a.txt", "C.txt".
        mFiles.addAll(plainFiles);
        // Both adapters take the new list as their filter base, so an active search starts again
        // from the sorted set.
        mGridAdapter.allFiles.clear();
        mGridAdapter.allFiles.addAll(mFiles);
        mGridAdapter.notifyDataSetChanged();
        mListAdapter.allFiles.clear();
        mListAdapter.allFiles.addAll(mFiles);
        mListAdapter.notifyDataSetChanged();
        // The strings received are saved exactly as given. The next load uses them as its
        // defaults, and the sort dialog matches them against its radio labels.
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("SortType", sortBy);
        editor.putString("Order", order);
        editor.commit();
        Log.d(TAG, "sortFileList: " + mPrefs.getString("SortType", "Last Modified") + "...." + order);
    }

    /**
     * Shows Delete Confirmation Dialog
     *
     * @param files File list which is to be deleted
     */
    void confirmDelete(ArrayList<File> files) {
        // The dialog receives absolute paths under "selFilePath". The user's answer comes back
        // through onConfirm(boolean, List).
        ArrayList<String> paths = new ArrayList<>();
        for (int index = 0; index < files.size(); index++) {
            paths.add(files.get(index).getAbsolutePath());
        }
        DeleteConfirmationDialog deleteConfirmationDialog = DeleteConfirmationDialog.newInstance(this);
        Bundle bundleSelectedFile = new Bundle();
        bundleSelectedFile.putStringArrayList("selFilePath", paths);
        deleteConfirmationDialog.setArguments(bundleSelectedFile);
        deleteConfirmationDialog.show(getFragmentManager(), "FileDeleteConfirmation");
    }

    @Override
    public void onRenamed(boolean isConfirmed) {
        // A confirmed rename reloads the directory listing, leaves edit mode, and clears the menu
        // and the shared selection. A cancelled rename only leaves edit mode and redraws the grid.
        if (isConfirmed) {
            loadHomeDirectory();
            exitEditMode();
            resetAfterPaste();
        } else {
            exitEditMode();
            mGridAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfirm(boolean isConfirm, List<String> paths) {
        if (isConfirm) {
            mProgressListener.onConfirm();
            mProgressDialog = ProgressDialog.show(getActivity(), "", "Please Wait", false, false);
            // Deletion runs off the main thread. The completion reload is skipped when
            // getActivity() returns null, since every loader calls it. onCancel always runs to
            // dismiss the dialog and clear mTaskRunning.
            FileTransferTask fileTransferTask = new FileTransferTask(getActivity(), paths, new Runnable() {
                @Override
                public void run() {
                    exitEditMode();
                    if (getActivity() != null) {
                        if (mCategory != null) {
                            if (mCategory.equalsIgnoreCase("Images") ||
                                    mCategory.equalsIgnoreCase("Video") ||
                                    mCategory.equalsIgnoreCase("Audio")) {
                                // This reload list includes Audio, unlike the paste and refresh
                                // reloads, so a deleted song also disappears from the Audio
                                // category.
                                loadMediaFiles(mBucketId, mMediaType);
                            } else if (mCategory.equalsIgnoreCase("Documents")) {
                                loadDocumentFiles();
                            } else if (mCategory.equalsIgnoreCase("Compressed")) {
                                loadCompressedFiles();
                            } else if (mCategory.equalsIgnoreCase("Recent")) {
                                loadRecentFiles();
                            }
                        } else {
                            loadHomeDirectory();
                        }
                    }
                    mProgressListener.onCancel();

                }
            });
            // The task builds File objects and deletes them in the background, then runs the
            // Runnable above on the main thread.
            fileTransferTask.execute();
        } else {
            exitEditMode();
        }
    }

    @Override
    public void onNameEntered(boolean isOkPressed, boolean isFolder, String name) {
        if (isOkPressed) {
            // The name is resolved inside the current directory. An existing name gets "_copy"
            // appended once, so "Notes" becomes "Notes_copy".
            File dir = new File(mHomeDir, name);
            if (isFolder) {
                if (!dir.exists()) {
                    // mkdirs also creates missing parents when the name holds separators. If the
                    // target already exists it creates nothing.
                    dir.mkdirs();
                } else {
                    dir = new File(mHomeDir, name + "_copy");
                    dir.mkdirs();
                }
            } else {
                if (!dir.exists()) {
                    try {
                        // createNewFile throws IOException on failure, which is only printed. The
                        // listing is reloaded either way.
                        dir.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    dir = new File(mHomeDir, name + "_copy");
                    try {
                        dir.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Closes the floating-button overlay and reloads before navigating, so this screen
            // already lists the new entry when the user comes back.
            mFabOpen = false;
            loadHomeDirectory();
            // Only a created folder is opened. A new file stays in this listing.
            if (dir.isDirectory()) {
                Bundle bundle = new Bundle();
                bundle.putString("homeDir", dir.getAbsolutePath());
                FileBrowserFragment browserFragment = new FileBrowserFragment();
                browserFragment.setArguments(bundle);
                ((MainActivity) getActivity()).showFragment(browserFragment, true);
            }
            // Restores the background, alpha and enabled lists that the FAB click changed. The
            // cancel branch below does the same.
            mMainLayout.setBackgroundColor(Color.parseColor("#eaeaea"));
            mMainLayout.setAlpha(1);
            mFabClickLayout.setVisibility(View.GONE);
            mGridView.setEnabled(true);
            mListView.setEnabled(true);
        } else {
            mFabOpen = false;
            mMainLayout.setBackgroundColor(Color.parseColor("#eaeaea"));
            mMainLayout.setAlpha(1);
            mFabClickLayout.setVisibility(View.GONE);
            mGridView.setEnabled(true);
            mListView.setEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        // The selected files are queued in SelectionManager under mode "Delete", and the title
        // shows "Delete(n)".
        if (id == R.id.delete) {
            ArrayList<File> tempFiles = new ArrayList<>();
            for (int index = 0; index < mSelectedPositions.size(); index++) {
                SelectionManager.instance.selectedPaths.add(mFiles.get(mSelectedPositions.get(index)).getAbsolutePath());
                tempFiles.add(mFiles.get(mSelectedPositions.get(index)));
            }
            SelectionManager.instance.setMode("Delete");
            mActionBar.setTitle(SelectionManager.instance.getMode() +
                    "(" + SelectionManager.instance.selectedPaths.size() + ")");
            // The dialog already holds its own path list, so resetAfterPaste can clear the menu
            // and both selections at once.
            confirmDelete(tempFiles);
            resetAfterPaste();
        } else if (id == R.id.copy) {
            // Copy and cut only queue paths and switch to the paste menu. Nothing moves until
            // paste is chosen in some directory.
            for (int index = 0; index < mSelectedPositions.size(); index++) {
                SelectionManager.instance.selectedPaths.add(mFiles.get(mSelectedPositions.get(index)).getAbsolutePath());
            }
            SelectionManager.instance.setMode("Copy");
            mActionBar.setTitle(SelectionManager.instance.getMode() +
                    "(" + SelectionManager.instance.selectedPaths.size() + ")");
            showPasteMenu();
        } else if (id == R.id.cut) {
            for (int index = 0; index < mSelectedPositions.size(); index++) {
                SelectionManager.instance.selectedPaths.add(mFiles.get(mSelectedPositions.get(index)).getAbsolutePath());
            }
            SelectionManager.instance.setMode("Cut");
            mActionBar.setTitle(SelectionManager.instance.getMode() +
                    "(" + SelectionManager.instance.selectedPaths.size() + ")");
            showPasteMenu();
        } else if (id == R.id.paste) {
            pasteFiles();
        } else if (id == R.id.cancel) {
            resetAfterPaste();
        } else if (id == R.id.home) {
            // Pops the platform FragmentManager's back stack once for each entry it holds, then
            // resets the navigation icon.
            android.app.FragmentManager fm = getActivity().getFragmentManager();
            for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
                fm.popBackStack();
            }
            MainActivity.updateNavigationIcon(false);

        } else if (id == R.id.sort) {
            // The sort dialog reports back through onSortChanged.
            SortDialogFragment sortDialogFragment = SortDialogFragment.newInstance(this);
            sortDialogFragment.show(getFragmentManager(), "SortBy");
        } else if (id == R.id.action_search) {
            // Attaches this fragment as the query listener of the SearchView that
            // onCreateOptionsMenu installed.
            SearchView searchView = (SearchView) android.support.v4.view.MenuItemCompat.getActionView(item);
            searchView.setOnQueryTextListener(this);
        } else if (id == R.id.action_listView) {
            // Switches to the list, hides its toggle, and saves "ViewType" so later screens open
            // in the same layout.
            mMenu.findItem(R.id.action_listView).setVisible(false);
            mMenu.findItem(R.id.action_gridView).setVisible(true);
            mListView.setVisibility(View.VISIBLE);
            mGridView.setVisibility(View.GONE);
            mPrefs.edit().putString("ViewType", getString(R.string.action_listview)).commit();
            mListView.deferNotifyDataSetChanged();
        } else if (id == R.id.action_gridView) {
            mMenu.findItem(R.id.action_listView).setVisible(true);
            mMenu.findItem(R.id.action_gridView).setVisible(false);
            mListView.setVisibility(View.GONE);
            mGridView.setVisibility(View.VISIBLE);
            mPrefs.edit().putString("ViewType", getString(R.string.action_gridview)).commit();
            mGridView.deferNotifyDataSetChanged();
        } else if (id == R.id.action_refresh) {
            // Refresh uses the same per-category reload as onResume. Audio and the app categories
            // have no branch here.
            if (mCategory != null) {
                if (mCategory.equalsIgnoreCase("Images") ||
                        mCategory.equalsIgnoreCase("Video")) {
                    loadMediaFiles(mBucketId, mMediaType);
                } else if (mCategory.equalsIgnoreCase("Documents")) {
                    loadDocumentFiles();
                } else if (mCategory.equalsIgnoreCase("Compressed")) {
                    loadCompressedFiles();
                } else if (mCategory.equalsIgnoreCase("Recent")) {
                    loadRecentFiles();
                }
            } else {
                loadHomeDirectory();
            }

        } else if (id == R.id.share) {
            shareSelectedFiles();
        }
        // Returns true for every item, so the activity does not handle any of these items itself.
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String newText) {
        // Each filterByName clears the shared mFiles and refills it from that adapter's allFiles.
        // Both hold the same base after a load, so both calls give the same rows.
        mGridAdapter.filterByName(newText);
        mListAdapter.filterByName(newText);
        // Returning false leaves the SearchView's default submit handling in place.
        return false;
    }

    /**
     * Loads all files/folder available in home directory.
     */
    public void loadHomeDirectory() {
        // Does nothing when mHomeDir is null, or when listFiles returns null because the path
        // cannot be read or is not a directory.
        List<File> tempList = new ArrayList<>();
        if (mHomeDir != null) {
            File[] files = mHomeDir.listFiles();
            if (files != null) {
                List<File> arrayList = Arrays.asList(files);
                // Splits the listing into folders and files and drops hidden entries when they are
                // not shown. sortFiles repeats this split after ordering, so the final order is
                // the sorted one.
                mFiles = new ArrayList<>();
                for (int i = 0; i < arrayList.size(); i++) {
                    if (arrayList.get(i).isDirectory()) {
                        if (mShowHidden) {
                            if (arrayList.get(i).isHidden()) {
                                mFiles.add(arrayList.get(i));
                            } else {
                                mFiles.add(arrayList.get(i));
                            }
                        } else {
                            if (!arrayList.get(i).isHidden()) {
                                mFiles.add(arrayList.get(i));
                            }
                        }
                    } else {
                        if (mShowHidden) {
                            if (arrayList.get(i).isHidden()) {
                                tempList.add(arrayList.get(i));
                            } else {
                                tempList.add(arrayList.get(i));
                            }
                        } else {
                            if (!arrayList.get(i).isHidden()) {
                                tempList.add(arrayList.get(i));
                            }
                        }
                    }
                }
                mFiles.addAll(tempList);
                mGridAdapter.allFiles.clear();
                mGridAdapter.allFiles.addAll(mFiles);
                mListAdapter.allFiles.clear();
                mListAdapter.allFiles.addAll(mFiles);
                mGridAdapter.notifyDataSetChanged();
                mListAdapter.notifyDataSetChanged();
                // The saved sort type and order, with last-modified descending as the default.
                sortFiles(mPrefs.getString("SortType", getString(R.string.sort_lastModify)), mPrefs.getString("Order", getString(R.string.sort_descending)));
            }
        }
    }

    @Override
    public void onCancel() {
        // End callback from DialogCallback. It clears the task flag and dismisses the progress
        // dialog when one exists.
        mTaskRunning = false;
        if (mProgressDialog != null) mProgressDialog.dismiss();
    }

    /**
     * Initializes all ui components and adapter
     *
     * @param view View represent this fragment.
     */
    void initViews(View view) {
        mMainLayout = (RelativeLayout) view.findViewById(R.id.llMain);
        mFabClickLayout = (LinearLayout) view.findViewById(R.id.llFabClick);
        TextView txtPath = (TextView) view.findViewById(R.id.txtPath);
        TextView createNewFile = (TextView) view.findViewById(R.id.createNewFile);
        TextView createNewFolder = (TextView) view.findViewById(R.id.createNewFolder);
        mGridView = (GridView) view.findViewById(R.id.gridFiles);
        mListView = (ListView) view.findViewById(R.id.listFiles);
        FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);

        // The same file the sort dialog reads, named by the app_name string.
        mPrefs = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        // The grid is the default layout when no choice has been saved yet.
        mViewType = mPrefs.getString("ViewType", getString(R.string.action_gridview));

        setHasOptionsMenu(true);
        mSelectedPositions = new ArrayList<>();
        mActionBar = ((MainActivity) getActivity()).getSupportActionBar();

        // mFiles must exist before the adapters are built, because both constructors copy it into
        // their allFiles.
        mFiles = new ArrayList<>();
        mListAdapter = new ListFileAdapter();
        mGridAdapter = new GridFileAdapter();
        Bundle bundle = getArguments();
        // Adapters are attached and data loaded only when arguments were supplied. Without
        // arguments neither view gets an adapter.
        if (bundle != null) {
            String homeFile = bundle.getString("homeDir");
            // The "homeDir" argument is required. new File throws NullPointerException for a null
            // path string.
            mHomeDir = new File(homeFile);
            if (mViewType.equalsIgnoreCase(getString(R.string.action_gridview))) {
                mListView.setVisibility(View.GONE);
                mGridView.setVisibility(View.VISIBLE);
            } else if (mViewType.equalsIgnoreCase(getString(R.string.action_listview))) {
                mListView.setVisibility(View.VISIBLE);
                mGridView.setVisibility(View.GONE);
            }
            mGridView.setAdapter(mGridAdapter);
            mListView.setAdapter(mListAdapter);
            mCategory = bundle.getString("category");
            // A category hides the floating button, since new files and folders belong to a
            // directory, and shows the category name or bucket name as the path text.
            if (mCategory != null) {
                fab.setVisibility(View.GONE);
                updateTitle();
                txtPath.setText(mCategory);
                if (mCategory.equalsIgnoreCase("Compressed")) {
                    loadCompressedFiles();
                } else if (mCategory.equalsIgnoreCase("Documents")) {
                    loadDocumentFiles();
                } else if (mCategory.equalsIgnoreCase("Images")) {
                    mBucketId = bundle.getLong("id");
                    mBucketName = bundle.getString("bucketName");
                    mMediaType = 1;
                    txtPath.setText(mBucketName);
                    loadMediaFiles(mBucketId, 1);
                } else if (mCategory.equalsIgnoreCase("Video")) {
                    mBucketId = bundle.getLong("id");
                    mBucketName = bundle.getString("bucketName");
                    mMediaType = 2;
                    txtPath.setText(mBucketName);
                    loadMediaFiles(mBucketId, 2);
                } else if (mCategory.equalsIgnoreCase("Audio")) {
                    // Audio sets no bucket. loadMediaFiles ignores the id for type 3.
                    mMediaType = 3;
                    mBucketId = 0;
                    loadMediaFiles(mBucketId, 3);
                } else if (mCategory.equalsIgnoreCase("User Apps")) {
                    loadInstalledApps(false);
                } else if (mCategory.equalsIgnoreCase("System Apps")) {
                    loadInstalledApps(true);
                } else if (mCategory.equalsIgnoreCase("Recent")) {
                    loadRecentFiles();
                }

            } else {
                // A plain directory listing. mHomeDir is already set, which updateTitle needs for
                // its comparison.
                loadHomeDirectory();
                updateTitle();
                txtPath.setText(mHomeDir.getPath());

            }
        }
        // Opening the overlay dims the main layout and disables both views, so rows cannot be
        // clicked underneath it.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMainLayout.setBackgroundColor(Color.BLACK);
                mMainLayout.setAlpha(0.6f);
                mFabClickLayout.setVisibility(View.VISIBLE);
                mFabOpen = true;
                mGridView.setEnabled(false);
                mListView.setEnabled(false);
            }
        });
        createNewFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog calls back onNameEntered. The "isFolder" flag tells it whether a file
                // or a folder is being created.
                CreateFileFolderDialog createFileFolderDialog = CreateFileFolderDialog.newInstance(FileBrowserFragment.this);
                Bundle bundleFlag = new Bundle();
                bundleFlag.putBoolean("isFolder", false);
                createFileFolderDialog.setArguments(bundleFlag);
                createFileFolderDialog.show(getFragmentManager(), "CreateFolderFileDialogFragment");
            }
        });
        createNewFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CreateFileFolderDialog createFileFolderDialog = CreateFileFolderDialog.newInstance(FileBrowserFragment.this);
                Bundle bundleFlag = new Bundle();
                bundleFlag.putBoolean("isFolder", true);
                createFileFolderDialog.setArguments(bundleFlag);
                createFileFolderDialog.show(getFragmentManager(), "CreateFolderFileDialogFragment");
            }
        });
        // Grid and list clicks both go through onFileClicked with the adapter position, which is
        // an index into mFiles.
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onFileClicked(v, position);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onFileClicked(v, position);
            }
        });
        mGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Long-press starts a selection only while SelectionManager is in BROWSE mode, and
                // never in the two app categories. Returning true consumes the press, so no click
                // follows it.
                boolean isLongClickWork = false;
                if (mCategory != null) {
                    if (!(mCategory.equalsIgnoreCase("System Apps") || mCategory.equalsIgnoreCase("User Apps"))) {
                        if ("BROWSE".equalsIgnoreCase(SelectionManager.instance.getMode())) {
                            view.setAlpha(0.45f);
                            // A repeated long-press on the same row does not add it twice.
                            if (!mSelectedPositions.contains(position)) mSelectedPositions.add(new Integer(position));
                            mActionBar.setTitle(mSelectedPositions.size() + " " + getString(R.string.selected));
                            showEditMenu();
                            // Only the first selected entry is checked for a directory. Later
                            // clicks rescan the whole selection in onFileClicked.
                            if (mFiles.get(mSelectedPositions.get(0)).isDirectory()) {
                                mHasDirSelected = true;
                                mMenu.findItem(R.id.share).setVisible(false);
                            }
                            isLongClickWork = true;
                        }

                    }
                } else if ("BROWSE".equalsIgnoreCase(SelectionManager.instance.getMode())) {
                    view.setAlpha(0.45f);
                    if (!mSelectedPositions.contains(position)) mSelectedPositions.add(new Integer(position));
                    mActionBar.setTitle(mSelectedPositions.size() + " " + getString(R.string.selected));
                    showEditMenu();
                    if (mFiles.get(mSelectedPositions.get(0)).isDirectory()) {
                        mHasDirSelected = true;
                        mMenu.findItem(R.id.share).setVisible(false);
                    }
                    isLongClickWork = true;
                }
                return isLongClickWork;
            }
        });

        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean isLongClickWork = false;
                if (mCategory != null) {
                    if (!(mCategory.equalsIgnoreCase("System Apps") || mCategory.equalsIgnoreCase("User Apps"))) {
                        if ("BROWSE".equalsIgnoreCase(SelectionManager.instance.getMode())) {
                            view.setAlpha(0.45f);
                            if (!mSelectedPositions.contains(position)) mSelectedPositions.add(new Integer(position));
                            mActionBar.setTitle(mSelectedPositions.size() + " " + getString(R.string.selected));
                            showEditMenu();
                            if (mFiles.get(mSelectedPositions.get(0)).isDirectory()) {
                                mHasDirSelected = true;
                                mMenu.findItem(R.id.share).setVisible(false);
                            }
                            isLongClickWork = true;
                        }

                    }
                } else if ("BROWSE".equalsIgnoreCase(SelectionManager.instance.getMode())) {
                    view.setAlpha(0.45f);
                    if (!mSelectedPositions.contains(position)) mSelectedPositions.add(new Integer(position));
                    mActionBar.setTitle(mSelectedPositions.size() + " " + getString(R.string.selected));
                    showEditMenu();
                    if (mFiles.get(mSelectedPositions.get(0)).isDirectory()) {
                        mHasDirSelected = true;
                        mMenu.findItem(R.id.share).setVisible(false);
                    }
                    isLongClickWork = true;
                }
                return isLongClickWork;
            }
        });
        // The root view takes focus so that it receives the key events of the back button.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acts on key release only. The back key first leaves edit mode, then closes the
                // overlay. Returning false in every other case lets the activity handle back as
                // usual.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    boolean isCaptureKey = false;
                    if (mEditMode) {
                        exitEditMode();
                        isCaptureKey = true;
                    } else if (mFabOpen) {
                        mMainLayout.setBackgroundColor(Color.parseColor("#eaeaea"));
                        mMainLayout.setAlpha(1);
                        mFabClickLayout.setVisibility(View.GONE);
                        mFabOpen = false;
                        mGridView.setEnabled(true);
                        mListView.setEnabled(true);
                        isCaptureKey = true;
                    }

                    return isCaptureKey;
                } else {
                    return false;
                }
            }
        });
    }


    @Override
    public void onSortChanged(String sortBy, String order) {
        // Called by the sort dialog with its radio label and its button label.
        sortFiles(sortBy, order);
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters on every keystroke. Clearing the query restores the full allFiles list.
        mGridAdapter.filterByName(newText);
        mListAdapter.filterByName(newText);
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses any progress dialog still showing. The one in onActivityCreated reshows it
        // from the saved flag.
        if (mProgressDialog != null) mProgressDialog.dismiss();
    }

    /**
     * Dialog for choosing a sort key and a direction. It preselects the saved key and reports the
     * labels of the chosen radio button and of the pressed button.
     */
    public static class SortDialogFragment extends android.support.v4.app.DialogFragment {
        /**
         * The caller, read back from the target fragment when the view is made, so a dialog
         * recreated with its screen reports to the recreated caller.
         */
        SortListener listener;
        /**
         * Computed in onCreateView and applied in onStart, once the dialog window exists.
         */
        int dialogWidth;

        /**
         * The caller is stored as the target fragment, so it can be recovered after the dialog is
         * recreated.
         */
        public static SortDialogFragment newInstance(SortListener sortListener) {
            Bundle args = new Bundle();
            SortDialogFragment fragment = new SortDialogFragment();
            fragment.setTargetFragment((android.app.Fragment) sortListener, 0);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {

            super.onCreateView(inflater, container, savedInstanceState);
            final View view = inflater.inflate(R.layout.dialog_sort, container, false);
            // The listener is read from the target fragment, so a missing target leaves it null
            // and the button handlers skip the callback.
            listener = (SortListener) getTargetFragment();
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int orientation = getActivity().getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape the dialog takes two thirds of the width, 1920 px giving 1280. In
                // portrait it takes the full width less 50 px, 1080 px giving 1030.
                dialogWidth = metrics.widthPixels - (metrics.widthPixels / 3);
            } else {
                dialogWidth = metrics.widthPixels - 50;
            }
            setupSortView(view);
            return view;
        }

        private void setupSortView(final View view) {

            final Button descending = (Button) view.findViewById(R.id.descending);
            final Button ascending = (Button) view.findViewById(R.id.ascending);
            final RadioGroup sortGrp = (RadioGroup) view.findViewById(R.id.rdgSort);
            final RadioButton rbtnName = (RadioButton) view.findViewById(R.id.rdbName);
            final RadioButton rbtnLastModification = (RadioButton) view.findViewById(R.id.rdbLastModified);
            final RadioButton rbtnSize = (RadioButton) view.findViewById(R.id.rdbSize);
            final RadioButton rbtnType = (RadioButton) view.findViewById(R.id.rdbType);
            // The same app-named preferences file that sortFiles writes "SortType" into.
            SharedPreferences sp = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
            String sortBy = sp.getString("SortType", getString(R.string.sort_lastModify));
            Log.d("MediaSortDialogFragment", "setupView: " + sortBy);
            // The saved key is matched against the radio labels. A value that matches none leaves
            // every radio unchecked.
            if (sortBy.equalsIgnoreCase(rbtnName.getText().toString())) {
                rbtnName.setChecked(true);
            } else if (sortBy.equalsIgnoreCase(rbtnLastModification.getText().toString())) {
                rbtnLastModification.setChecked(true);
            } else if (sortBy.equalsIgnoreCase(rbtnSize.getText().toString())) {
                rbtnSize.setChecked(true);
            } else if (sortBy.equalsIgnoreCase(rbtnType.getText().toString())) {
                rbtnType.setChecked(true);
            }
            descending.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioButton radioChecked = (RadioButton) view.findViewById(sortGrp.getCheckedRadioButtonId());
                    if (listener != null) {
                        // The sort key and order sent are the visible label texts, which sortFiles
                        // compares with its string resources.
                        listener.onSortChanged(radioChecked.getText().toString(), descending.getText().toString());
                    }
                    // Dismisses after reporting, so a single tap both sorts the list and closes
                    // the dialog.
                    getDialog().dismiss();
                }
            });

            ascending.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioButton radioChecked = (RadioButton) view.findViewById(sortGrp.getCheckedRadioButtonId());
                    if (listener != null) {
                        listener.onSortChanged(radioChecked.getText().toString(), ascending.getText().toString());
                    }
                    getDialog().dismiss();
                }
            });
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // requestFeature must come before the dialog's content is set, which is why this
            // happens in onCreateDialog and not later.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                // The width is set in onStart because the window only takes layout sizes once the
                // dialog is being shown.
                dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            }
        }
    }

    /**
     * Shown by onFileClicked for files without an extension. The path comes from the "selFile"
     * argument.
     */
    public static class FileOpenDialogFragment extends android.support.v4.app.DialogFragment {
        int dialogWidth;
        File file;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                      Bundle savedInstanceState) {

            super.onCreateView(inflater, container, savedInstanceState);
            final View view = inflater.inflate(R.layout.dialog_file_open, container, false);
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Set Layout width according to device
            int orientation = getActivity().getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                dialogWidth = metrics.widthPixels - (metrics.widthPixels / 3);
            } else {
                dialogWidth = metrics.widthPixels - 50;
            }
            Bundle bundle = getArguments();
            if (bundle != null) {
                // With no arguments the file stays null.
                file = new File(bundle.getString("selFile"));
            }
            setupOpenOptions(view);
            return view;
        }

        /**
         * Configures the file open options.
         *
         * @param view Root view of the dialog.
         */
        private void setupOpenOptions(final View view) {
            final RadioGroup rdgFileOps = (RadioGroup) view.findViewById(R.id.rdgFileOpen);
            // The switch has only a default case, so checking any option dismisses the dialog and
            // opens the file through FileUtils.openFile.
            rdgFileOps.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    RadioButton btn = (RadioButton) view.findViewById(checkedId);
                    if (btn.isChecked()) {
                        switch (checkedId) {
                            default:
                                getDialog().dismiss();
                                FileUtils.openFile(getActivity(), file);
                                break;
                        }
                    }
                }
            });
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            return dialog;
        }

        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            }
        }
    }

    /**
     * Deletes the given paths off the main thread, then runs the caller's Runnable on the main
     * thread.
     */
    static class FileTransferTask extends AsyncTask<Void, Void, Void> {

        /**
         * Built in the background from the caller's paths. An exception is only printed, and
         * onComplete still runs on the main thread afterwards.
         */
        ArrayList<File> files = new ArrayList<>();
        /**
         * Replaced by the caller's list in the constructor. The task reads that list and does not
         * copy it.
         */
        List<String> paths = new ArrayList<>();
        Context context;
        Runnable onComplete;

        FileTransferTask(Context context, List<String> paths, Runnable onComplete) {
            this.context = context;
            this.paths = paths;
            this.onComplete = onComplete;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Each path becomes a File, and FileUtils.deleteFiles receives the whole list with
                // the context.
                for (int i = 0; i < paths.size(); i++) {
                    files.add(new File(paths.get(i)));
                }
                FileUtils.deleteFiles(files, context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            // Runs on the main thread after the background work, which lets the Runnable touch
            // views and the menu.
            onComplete.run();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Grid view adapter.
     */
    class GridFileAdapter extends BaseAdapter {
        /**
         * The filter base. Each loader or sortFiles replaces its contents, and filterByName
         * refills mFiles from it.
         */
        List<File> allFiles = new ArrayList<>();


        /**
         * Copies mFiles as it stands when the adapter is built. In initViews that list is still
         * empty, and the loaders fill both copies later.
         */
        public GridFileAdapter() {
            allFiles.addAll(mFiles);
        }

        public void filterByName(String filterString) {
            // Lowercased with the default locale, while file names use toLowerCase(). A substring
            // match means "img" finds "IMG_01.jpg".
            String charText = filterString.toLowerCase(Locale.getDefault());
            mFiles.clear();
            if (charText.length() == 0) {
                mFiles.addAll(allFiles);
            } else {
                for (File file : allFiles) {
                    if (file.getName().toLowerCase().contains(charText)) {
                        mFiles.add(file);
                    }
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null mFiles counts as zero rows.
            return mFiles == null ? 0 : mFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return mFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so nothing should rely on item ids.
            return 0;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View v, ViewGroup parent) {

            // A new cell is inflated only when none is recycled. The holder's fields are looked up
            // again on every bind.
            ViewHolder vh;
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.view_doc_grid_item, parent, false);
                vh = new ViewHolder();
                v.setTag(vh);
            } else {

                vh = (ViewHolder) v.getTag();
            }

            vh.folderImage = (ImageView) v.findViewById(R.id.folderImage);
            vh.noOfChildFile = (TextView) v.findViewById(R.id.noOfChildFile);
            vh.folderName = (TextView) v.findViewById(R.id.folderName);
            vh.moreOption = (ImageView) v.findViewById(R.id.moreOption);
            vh.folderCreationDate = (TextView) v.findViewById(R.id.folderCreationDate);
            vh.fileNameLL = (LinearLayout) v.findViewById(R.id.fileNameLL);
            vh.setPosition(position);
            // The more-options icon carries its row position as a tag, and its click listener
            // reads it back to build the popup for that row.
            vh.moreOption.setTag(position);
            ViewGroup.LayoutParams params = vh.folderImage.getLayoutParams();

            // The default icon size is reset on every bind, because a recycled cell may still
            // carry the full-width size of an image row.
            params.width = (int) getResources().getDimension(R.dimen.gridView_width);
            params.height = (int) getResources().getDimension(R.dimen.gridView_height);

            File file = mFiles.get(position);
            if (file.isDirectory()) {
                Glide.with(v.getContext()).load(Integer.valueOf(R.drawable.ic_file_folder)).fitCenter().placeholder(R.drawable.bgtransparent).dontAnimate().into(vh.folderImage);
                vh.noOfChildFile.setVisibility(View.VISIBLE);
                // listFiles returns null for an unreadable folder, which shows as a count of 0.
                File[] children = file.listFiles();
                vh.noOfChildFile.setText("" + (children == null ? 0 : children.length));
            } else {

                vh.noOfChildFile.setVisibility(View.INVISIBLE);
            }
            vh.folderName.setText("" + file.getName());
            // Day and short month of the last modification, such as "05 Mar".
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");
            vh.folderCreationDate.setText("" + dateFormat.format(file.lastModified()));
            FileTypeFilter fileFilter = new FileTypeFilter(file);
            String data = "";
            boolean isLoadImage = false;


            // accept also sets mTypeName as a side effect, and each branch below reads it to pick
            // an icon.
            if (fileFilter.accept(file)) {
                // Images and videos take the full width with a fixed height. The bitmap is cleared
                // now and Glide loads the file URI afterwards.
                if ("image".equalsIgnoreCase(fileFilter.mTypeName)) {
                    isLoadImage = true;
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = (int) getResources().getDimension(R.dimen.imageview_height);
                    vh.folderImage.setImageBitmap(null);
                    data = "file:///" + file.getPath();
                } else if ("pdf".equalsIgnoreCase(fileFilter.mTypeName)) {
                    params.width = (int) getResources().getDimension(R.dimen.gridView_width);
                    params.height = (int) getResources().getDimension(R.dimen.gridView_height);
                    Glide.with(v.getContext()).load(Integer.valueOf(R.drawable.pdf)).fitCenter().placeholder(R.drawable.bgtransparent).dontAnimate().into(vh.folderImage);
                } else if ("doc".equalsIgnoreCase(fileFilter.mTypeName)) {
                    params.width = (int) getResources().getDimension(R.dimen.gridView_width);
                    params.height = (int) getResources().getDimension(R.dimen.gridView_height);
                    Glide.with(v.getContext()).load(Integer.valueOf(R.drawable.doc)).fitCenter().placeholder(R.drawable.bgtransparent).dontAnimate().into(vh.folderImage);
                } else if ("zip".equalsIgnoreCase(fileFilter.mTypeName)) {
                    params.width = (int) getResources().getDimension(R.dimen.gridView_width);
                    params.height = (int) getResources().getDimension(R.dimen.gridView_height);
                    Glide.with(v.getContext()).load(Integer.valueOf(R.drawable.zip)).fitCenter().placeholder(R.drawable.bgtransparent).dontAnimate().into(vh.folderImage);
                } else if ("excel".equalsIgnoreCase(fileFilter.mTypeName)) {
                    params.width = (int) getResources().getDimension(R.dimen.gridView_width);
                    params.height = (int) getResources().getDimension(R.dimen.gridView_height);
                    Glide.with(v.getContext()).load(Integer.valueOf(R.drawable.xls)).fitCenter().placeholder(R.drawable.bgtransparent).dontAnimate().into(vh.folderImage);
                } else if ("text".equalsIgnoreCase(fileFilter.mTypeName)) {
                    params.width = (int) getResources().getDimension(R.dimen.gridView_width);
                    params.height = (int) getResources().getDimension(R.dimen.gridView_height);
                    Glide.with(v.getContext()).load(Integer.valueOf(R.drawable.txt)).fitCenter().placeholder(R.drawable.bgtransparent).dontAnimate().into(vh.folderImage);
                } else if ("audio".equalsIgnoreCase(fileFilter.mTypeName)) {
                    params.width = (int) getResources().getDimension(R.dimen.gridView_width);
                    params.height = (int) getResources().getDimension(R.dimen.gridView_height);
                    Glide.with(v.getContext()).load(Integer.valueOf(R.drawable.ic_image_audiotrack)).fitCenter().placeholder(R.drawable.bgtransparent).dontAnimate().into(vh.folderImage);
                } else if ("video".equalsIgnoreCase(fileFilter.mTypeName)) {
                    isLoadImage = true;
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = (int) getResources().getDimension(R.dimen.imageview_height);
                    vh.folderImage.setImageBitmap(null);
                    data = "file:///" + file.getPath();
                } else if ("apk".equalsIgnoreCase(fileFilter.mTypeName)) {
                    // The label and icon come from the installed app whose package name the
                    // archive gives. If the lookup throws, the exception is printed and this
                    // branch sets no image.
                    try {
                        String filePath = file.getAbsolutePath();
                        PackageManager pm = getActivity().getPackageManager();
                        PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, 0);
                        final ApplicationInfo applicationInfo =
                                getActivity().getPackageManager().
                                        getApplicationInfo(packageInfo.applicationInfo.packageName, 0);
                        final String labelName = (String) pm.getApplicationLabel(applicationInfo);
                        final Drawable icon = pm.getApplicationIcon(applicationInfo);
                        vh.folderImage.setImageDrawable(icon);
                        vh.folderName.setText("" + labelName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    params.width = (int) getResources().getDimension(R.dimen.gridView_width);
                    params.height = (int) getResources().getDimension(R.dimen.gridView_height);
                    Glide.with(v.getContext()).load(Integer.valueOf(R.drawable.ic_file)).fitCenter().placeholder(R.drawable.bgtransparent).dontAnimate().into(vh.folderImage);
                }
            } else if (file.isFile()) {
                params.width = (int) getResources().getDimension(R.dimen.gridView_width);
                params.height = (int) getResources().getDimension(R.dimen.gridView_height);
                Glide.with(v.getContext()).load(Integer.valueOf(R.drawable.ic_file)).fitCenter().placeholder(R.drawable.bgtransparent).dontAnimate().into(vh.folderImage);
            }
            // Thumbnails of images and videos are loaded by Glide from the file path and
            // center-cropped into the cell.
            if (isLoadImage) {
                Glide.with(v.getContext()).load(data).centerCrop().placeholder(R.drawable.bgtransparent).dontAnimate().into(vh.folderImage);
            }
            // A selected cell is dimmed as a whole to 0.45, and a hidden entry dims only its icon
            // to 0.6.
            if (mEditMode) {
                if (mSelectedPositions.contains(new Integer(position))) {
                    v.setAlpha(0.45f);
                } else if (file.isHidden()) {
                    vh.folderImage.setAlpha(0.6f);
                    v.setAlpha(1.0f);
                } else {
                    vh.folderImage.setAlpha(1.0f);
                    v.setAlpha(1.0f);
                }
            } else {
                v.setAlpha(1.0f);
                if (file.isHidden()) {
                    vh.folderImage.setAlpha(0.6f);
                } else {
                    vh.folderImage.setAlpha(1.0f);

                }
            }
            // The app categories get the launch, info and uninstall popup. Every other listing
            // gets the file popup, shown over the icon.
            vh.moreOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mCategory != null) {
                        if (mCategory.equalsIgnoreCase("User Apps") || mCategory.equalsIgnoreCase("System Apps")) {
                            createAppPopup((int) view.getTag()).showAsDropDown(view, 0, -view.getHeight());
                        } else {
                            createFilePopup((int) view.getTag()).showAsDropDown(view, 0, -view.getHeight());
                        }
                    } else {
                        createFilePopup((int) view.getTag()).showAsDropDown(view, 0, -view.getHeight());

                    }
                }
            });
            return v;
        }

        /**
         * Caches the cell's child views. getView still refills every field on each bind.
         */
        class ViewHolder {

            ImageView folderImage;
            TextView folderName, folderCreationDate, noOfChildFile;
            ImageView moreOption;
            int position;
            LinearLayout fileNameLL;

            public void setPosition(int position) {
                this.position = position;
            }
        }
    }

    /**
     * List-row adapter over the shared mFiles. It works like the grid adapter, with a fixed
     * thumbnail width and no dimming of hidden entries.
     */
    class ListFileAdapter extends BaseAdapter {
        int thumbWidth;
        List<File> allFiles = new ArrayList<>();


        public ListFileAdapter() {
            allFiles.addAll(mFiles);
            // A 60 dp thumbnail converted to pixels, so a display density of 2.0 gives 120 px.
            thumbWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                    getResources().getDisplayMetrics());
        }

        public void filterByName(String filterString) {
            String charText = filterString.toLowerCase(Locale.getDefault());
            // Same filtering as the grid adapter. Both adapters write into the same mFiles list.
            mFiles.clear();
            if (charText.length() == 0) {
                mFiles.addAll(allFiles);
            } else {
                for (File file : allFiles) {
                    if (file.getName().toLowerCase().contains(charText)) {
                        mFiles.add(file);
                    }
                }
                notifyDataSetChanged();
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mFiles == null ? 0 : mFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return mFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder vh;
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.view_list_view_item, parent, false);
                vh = new ViewHolder();
                v.setTag(vh);
            } else {
                vh = (ViewHolder) v.getTag();
            }

            vh.folderImage = (ImageView) v.findViewById(R.id.folderImage);
            vh.noOfChildFile = (TextView) v.findViewById(R.id.noOfChildFile);
            vh.folderName = (TextView) v.findViewById(R.id.folderName);
            vh.moreOption = (ImageView) v.findViewById(R.id.moreOption);
            vh.folderCreationDate = (TextView) v.findViewById(R.id.folderCreationDate);
            vh.setPosition(position);
            vh.moreOption.setTag(position);
            ViewGroup.LayoutParams params = vh.folderImage.getLayoutParams();
            // Each bind starts from the thumbnail width. The doc, zip, excel and text branches
            // then apply the grid icon size.
            params.width = thumbWidth;
            File file = mFiles.get(position);
            boolean isLoadImage = false;
            String data = "";
            if (file.isDirectory()) {
                Glide.with(v.getContext()).load(Integer.valueOf(R.drawable.ic_file_folder)).centerCrop().placeholder(R.drawable.bgtransparent).dontAnimate().into(vh.folderImage);
                vh.noOfChildFile.setVisibility(View.VISIBLE);
                File[] children = file.listFiles();
                vh.noOfChildFile.setText("" + (children == null ? 0 : children.length));
            } else {
                vh.noOfChildFile.setVisibility(View.INVISIBLE);
            }
            vh.folderName.setText("" + file.getName());
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM");
            vh.folderCreationDate.setText("" + dateFormat.format(file.lastModified()));
            FileTypeFilter fileFilter = new FileTypeFilter(file);
            if (fileFilter.accept(file)) {
                if ("image".equalsIgnoreCase(fileFilter.mTypeName)) {
                    isLoadImage = true;
                    vh.folderImage.setImageBitmap(null);
                    data = "file:///" + file.getPath();
                } else if ("pdf".equalsIgnoreCase(fileFilter.mTypeName)) {
                    Glide.with(v.getContext()).load(Integer.valueOf(R.drawable.pdf)).centerCrop().placeholder(R.drawable.bgtransparent).dontAnimate().into(vh.folderImage);
                } else if ("doc".equalsIgnoreCase(fileFilter.mTypeName)) {
                    params.width = (int) getResources().getDimension(R.dimen.gridView_width);
                    params.height = (int) getResources().getDimension(R.dimen.gridView_height);
                    Glide.with(v.getContext()).load(Integer.valueOf(R.drawable.doc)).fitCenter().placeholder(R.drawable.bgtransparent).dontAnimate().into(vh.folderImage);
                } else if ("zip".equalsIgnoreCase(fileFilter.mTypeName)) {
                    params.width = (int) getResources().getDimension(R.dimen.gridView_width);
                    params.height = (int) getResources().getDimension(R.dimen.gridView_height);
                    Glide.with(v.getContext()).load(Integer.valueOf(R.drawable.zip)).fitCenter().placeholder(R.drawable.bgtransparent).dontAnimate().into(vh.folderImage);
                } else if ("excel".equalsIgnoreCase(fileFilter.mTypeName)) {
                    params.width = (int) getResources().getDimension(R.dimen.gridView_width);
                    params.height = (int) getResources().getDimension(R.dimen.gridView_height);
                    Glide.with(v.getContext()).load(Integer.valueOf(R.drawable.xls)).fitCenter().placeholder(R.drawable.bgtransparent).dontAnimate().into(vh.folderImage);
                } else if ("text".equalsIgnoreCase(fileFilter.mTypeName)) {
                    params.width = (int) getResources().getDimension(R.dimen.gridView_width);
                    params.height = (int) getResources().getDimension(R.dimen.gridView_height);
                    Glide.with(v.getContext()).load(Integer.valueOf(R.drawable.txt)).fitCenter().placeholder(R.drawable.bgtransparent).dontAnimate().into(vh.folderImage);
                } else if ("audio".equalsIgnoreCase(fileFilter.mTypeName)) {
                    Glide.with(v.getContext()).load(Integer.valueOf(R.drawable.ic_image_audiotrack)).centerCrop().placeholder(R.drawable.bgtransparent).dontAnimate().into(vh.folderImage);
                } else if ("video".equalsIgnoreCase(fileFilter.mTypeName)) {
                    isLoadImage = true;
                    vh.folderImage.setImageBitmap(null);
                    data = "file:///" + file.getPath();
                } else if ("apk".equalsIgnoreCase(fileFilter.mTypeName)) {
                    try {
                        String filePath = file.getAbsolutePath();
                        PackageManager pm = getActivity().getPackageManager();
                        PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, 0);
                        final ApplicationInfo applicationInfo =
                                getActivity().getPackageManager().
                                        getApplicationInfo(packageInfo.applicationInfo.packageName, 0);
                        final String labelName = (String) pm.getApplicationLabel(applicationInfo);
                        final Drawable icon = pm.getApplicationIcon(applicationInfo);
                        vh.folderImage.setImageDrawable(icon);
                        vh.folderName.setText("" + labelName);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Glide.with(v.getContext()).load(Integer.valueOf(R.drawable.ic_file)).centerCrop().placeholder(R.drawable.bgtransparent).dontAnimate().into(vh.folderImage);
                }
            } else if (file.isFile()) {
                Glide.with(v.getContext()).load(Integer.valueOf(R.drawable.ic_file)).centerCrop().placeholder(R.drawable.bgtransparent).dontAnimate().into(vh.folderImage);
            }

            if (isLoadImage) {
                Glide.with(v.getContext()).load(data).centerCrop().placeholder(R.drawable.bgtransparent).dontAnimate().into(vh.folderImage);
            }
            // Only selection dims a list row. Hidden entries are drawn at full alpha here.
            if (mEditMode) {
                if (mSelectedPositions.contains(new Integer(position))) {
                    v.setAlpha(0.45f);
                } else {
                    v.setAlpha(1.0f);
                }
            } else {
                v.setAlpha(1.0f);
            }
            // Same choice of popup as in the grid adapter, using the row position stored in the
            // tag.
            vh.moreOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mCategory != null) {
                        if (mCategory.equalsIgnoreCase("User Apps") || mCategory.equalsIgnoreCase("System Apps")) {
                            createAppPopup((int) view.getTag()).showAsDropDown(view, 0, -view.getHeight());
                        } else {
                            createFilePopup((int) view.getTag()).showAsDropDown(view, 0, -view.getHeight());
                        }
                    } else {
                        createFilePopup((int) view.getTag()).showAsDropDown(view, 0, -view.getHeight());

                    }
                }
            });

            return v;
        }

        class ViewHolder {
            ImageView folderImage;
            TextView folderName, folderCreationDate, noOfChildFile;
            ImageView moreOption;
            int position;

            public void setPosition(int position) {
                this.position = position;
            }
        }
    }

    /**
     * Builds the per-file popup with cut, copy, rename, delete, properties and share. Share is
     * hidden for a directory, which also shortens the popup.
     */
    public PopupWindow createFilePopup(final int position) {
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity().getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.view_popup_item, null);
        final PopupWindow popupWindow = new PopupWindow(getActivity());
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        final TextView copy = (TextView) popupView.findViewById(R.id.txtCopy);
        TextView cut = (TextView) popupView.findViewById(R.id.txtCut);
        TextView rename = (TextView) popupView.findViewById(R.id.txtRename);
        TextView delete = (TextView) popupView.findViewById(R.id.txtDelete);
        TextView properties = (TextView) popupView.findViewById(R.id.txtProperties);
        TextView shareFiles = (TextView) popupView.findViewById(R.id.txtShare);
        if (mFiles.get(position).isDirectory()) {
            shareFiles.setVisibility(View.GONE);
        } else {
            shareFiles.setVisibility(View.VISIBLE);

        }
        cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animFadeIn = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                animFadeIn.setDuration(10);
                view.startAnimation(animFadeIn);
                // Queues this one path and switches to the paste menu. The title shows the mode
                // and the number of queued paths, such as "Cut(1)".
                SelectionManager.instance.selectedPaths.add(mFiles.get(position).getAbsolutePath());
                SelectionManager.instance.setMode("Cut");
                mActionBar.setTitle(SelectionManager.instance.getMode() +
                        "(" + SelectionManager.instance.selectedPaths.size() + ")");
                showPasteMenu();
                popupWindow.dismiss();

            }
        });
        copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animFadeIn = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                animFadeIn.setDuration(10);
                view.startAnimation(animFadeIn);
                SelectionManager.instance.selectedPaths.add(mFiles.get(position).getAbsolutePath());
                SelectionManager.instance.setMode("Copy");
                mActionBar.setTitle(SelectionManager.instance.getMode() +
                        "(" + SelectionManager.instance.selectedPaths.size() + ")");
                showPasteMenu();
                popupWindow.dismiss();

            }
        });
        rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animFadeIn = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                animFadeIn.setDuration(10);
                view.startAnimation(animFadeIn);
                // The rename dialog gets the absolute path and reports back through onRenamed.
                RenameDialog renameDialog = RenameDialog.newInstance(FileBrowserFragment.this);
                Bundle bundle = new Bundle();
                bundle.putString("selFile", mFiles.get(position).getAbsolutePath());
                renameDialog.setArguments(bundle);
                renameDialog.show(getFragmentManager(), "RenameFile");
                popupWindow.dismiss();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animFadeIn = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
                animFadeIn.setDuration(10);
                view.startAnimation(animFadeIn);
                // Deletion still goes through the confirmation dialog.
                deleteFileAt(position);
                popupWindow.dismiss();
            }
        });
        properties.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FilePropertiesDialog filePropertiesDialog = new FilePropertiesDialog();
                Bundle bundle = new Bundle();
                bundle.putString("selFile", mFiles.get(position).getAbsolutePath());
                filePropertiesDialog.setArguments(bundle);
                filePropertiesDialog.show(getFragmentManager(), "FileProperties");
                popupWindow.dismiss();
            }
        });

        shareFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares one file through FileProvider and adds a subject plus text that ends with
                // a store link built from this app's package name.
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                String appPackageName = getActivity().getPackageName();
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_SUBJECT,
                        getActivity().getResources().getString(R.string.share_app_subject));
                intent.putExtra(Intent.EXTRA_TEXT,
                        getActivity().getResources().getString(R.string.share_app_text) + " \n" +
                                "https://play.google.com/store/apps/details?id=" +
                                appPackageName);
                ArrayList<Uri> uris = new ArrayList<>();
                uris.add(FileProvider.getUriForFile(getActivity().getApplicationContext(), appPackageName + ".fileprovider", mFiles.get(position)));
                intent.putExtra(Intent.EXTRA_STREAM, uris);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getActivity().startActivity(Intent.createChooser(intent, getActivity().getResources().getString(R.string.share_result)));
                popupWindow.dismiss();
            }
        });
        popupWindow.setFocusable(true);
        // Temporary size. The posted Runnable resizes the popup once the rows have been measured.
        popupWindow.setWidth(500);
        popupWindow.setHeight(500);
        // Runs after layout, when the copy row has a real height. A file shows 6 rows and a folder
        // 5, so a 96 px row gives 96×6+15+20 = 611 px for a file and 515 px for a folder.
        popupView.post(new Runnable() {
            public void run() {
                int popupHeight;
                if (mFiles.get(position).isDirectory()) {
                    popupHeight = copy.getHeight() * 5 + 15;
                } else {
                    popupHeight = copy.getHeight() * 6 + 15;
                }
                // The popup is as wide as the copy row.
                int popupWidth = copy.getWidth();
                popupWindow.update(popupWidth, popupHeight + 20);
            }
        });
        popupWindow.setContentView(popupView);
        return popupWindow;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // A fresh progress dialog is shown after recreation only while the saved flag is set
            // and this instance's own task still runs, since only that task dismisses it.
            mTaskRunning = mTaskRunning && savedInstanceState.getBoolean("isTaskRunning", false);
            if (mTaskRunning) {
                mProgressDialog = ProgressDialog.show(getActivity(), "", "Please Wait", false, false);
            }
        }
    }

    /**
     * Classifies a file by the ending of its lowercased name and stores the category in mTypeName
     * for the adapters. Directories are never accepted.
     */
    public class FileTypeFilter implements FileFilter {
        /**
         * Stays "default" until accept matches an ending. It is then overwritten by the first list
         * that matches.
         */
        public String mTypeName = "default";
        File mFile;
        private final String[] imageExtensions = new String[]{"jpg", "png", "gif", "jpeg"};
        private final String[] pdfExtensions = new String[]{"pdf"};
        private final String[] audioExtensions = new String[]{"mp3", "aac", "wac", "3gpp", "smf", "ogg", "m4a", "amr"};
        private final String[] videoExtensions = new String[]{"mp4", "3gp"};
        private final String[] apkExtensions = new String[]{"apk"};
        private final String[] docExtensions = new String[]{"doc", "docx"};
        private final String[] excelExtensions = new String[]{"xls", "xlsx"};
        private final String[] textExtensions = new String[]{"txt"};
        private final String[] zipExtensions = new String[]{"zip", "rar"};

        public FileTypeFilter(File file) {
            mFile = file;
        }

        @Override
        public boolean accept(File file) {
            // Endings are compared without the dot, so "PHOTO.JPG" counts as an image, and any
            // name ending in those letters also matches.
            if (!file.isDirectory()) {
                for (String extension : imageExtensions) {
                    if (file.getName().toLowerCase().endsWith(extension)) {
                        mTypeName = "image";
                        return true;
                    }
                }
                for (String extension : pdfExtensions) {
                    if (file.getName().toLowerCase().endsWith(extension)) {
                        mTypeName = "pdf";
                        return true;
                    }
                }
                // Audio is checked before video. "clip.3gpp" therefore counts as audio, while
                // "clip.3gp" does not end with "3gpp" and falls through to video.
                for (String extension : audioExtensions) {
                    if (file.getName().toLowerCase().endsWith(extension)) {
                        mTypeName = "audio";
                        return true;
                    }
                }
                for (String extension : videoExtensions) {
                    if (file.getName().toLowerCase().endsWith(extension)) {
                        mTypeName = "video";
                        return true;
                    }
                }
                for (String extension : apkExtensions) {
                    if (file.getName().toLowerCase().endsWith(extension)) {
                        mTypeName = "apk";
                        return true;
                    }
                }
                // "report.docx" does not end with "doc", but it does end with "docx", the second
                // entry, so it still counts as doc.
                for (String extension : docExtensions) {
                    if (file.getName().toLowerCase().endsWith(extension)) {
                        mTypeName = "doc";
                        return true;
                    }
                }
                for (String extension : excelExtensions) {
                    if (file.getName().toLowerCase().endsWith(extension)) {
                        mTypeName = "excel";
                        return true;
                    }
                }
                for (String extension : textExtensions) {
                    if (file.getName().toLowerCase().endsWith(extension)) {
                        mTypeName = "text";
                        return true;
                    }
                }
                for (String extension : zipExtensions) {
                    if (file.getName().toLowerCase().endsWith(extension)) {
                        mTypeName = "zip";
                        return true;
                    }
                }
            }
            // Reached for directories and for files matching no list. The adapters then fall back
            // to their generic icons.
            return false;
        }
    }

    /**
     * Shows App popup.
     *
     * @param position App popup to be displayed for given position.
     * @return popup window.
     */
    public PopupWindow createAppPopup(final int position) {
        LayoutInflater layoutInflater
                = (LayoutInflater) getActivity().getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = layoutInflater.inflate(R.layout.view_popup_item_app, null);
        final PopupWindow popupWindow = new PopupWindow(getActivity());
        popupWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        final TextView launch = (TextView) popupView.findViewById(R.id.txtLaunch);
        TextView appInfo = (TextView) popupView.findViewById(R.id.txtAppInfo);
        TextView uninstall = (TextView) popupView.findViewById(R.id.txtUninstall);
        // System apps cannot be uninstalled from here, so that row is hidden for them.
        if (mCategory != null) {
            if (mCategory.equalsIgnoreCase("System Apps")) {
                uninstall.setVisibility(View.GONE);
            }
        }
        launch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package name is read back from the APK path in mFiles before its launch
                // intent is started. Any failure is silently ignored and the popup still closes.
                try {
                    String filePath = mFiles.get(position).getAbsolutePath();
                    PackageInfo packageInfo = getActivity().getPackageManager().getPackageArchiveInfo(filePath, 0);
                    final String packageName = packageInfo.applicationInfo.packageName;
                    Intent launchIntent = getActivity().getPackageManager()
                            .getLaunchIntentForPackage(packageName);
                    startActivity(launchIntent);

                } catch (Exception e) {

                }
                popupWindow.dismiss();

            }
        });
        appInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String filePath = mFiles.get(position).getAbsolutePath();
                    PackageInfo packageInfo = getActivity().getPackageManager().getPackageArchiveInfo(filePath, 0);
                    final String packageName = packageInfo.applicationInfo.packageName;
                    // Opens the platform's application details screen for the package, using a
                    // "package:" URI.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popupWindow.dismiss();
            }
        });
        uninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String filePath = mFiles.get(position).getAbsolutePath();
                    PackageInfo packageInfo = getActivity().getPackageManager().getPackageArchiveInfo(filePath, 0);
                    final String packageName = packageInfo.applicationInfo.packageName;
                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    intent.setData(Uri.parse("package:" + packageName));
                    // Request code 1 routes the result to onActivityResult, which reloads the app
                    // list.
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                popupWindow.dismiss();
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setWidth(500);
        popupWindow.setHeight(500);
        // Same measuring approach as the file popup: 2 rows for system apps, 3 otherwise, each
        // plus 15 and 20 px.
        popupView.post(new Runnable() {
            public void run() {
                int popupHeight;
                if (mCategory != null) {
                    if (mCategory.equalsIgnoreCase("System Apps")) {
                        popupHeight = launch.getHeight() * 2 + 15;
                    } else
                        popupHeight = launch.getHeight() * 3 + 15;
                } else
                    popupHeight = launch.getHeight() * 3 + 15;
                int popupWidth = launch.getWidth();
                popupWindow.update(popupWidth, popupHeight + 20);
            }
        });
        popupWindow.setContentView(popupView);
        return popupWindow;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read when the view is created and in onActivityCreated.
        outState.putIntegerArrayList("arrayListSelect", mSelectedPositions);
        outState.putBoolean("editMode", mEditMode);
        outState.putBoolean("isTaskRunning", mTaskRunning);

    }

    /**
     * Wraps a single row in a list so the popup's delete goes through the same confirmation as a
     * multi-select delete.
     */
    void deleteFileAt(int position) {
        ArrayList<File> tempFiles = new ArrayList<>();
        tempFiles.add(mFiles.get(position));
        confirmDelete(tempFiles);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rereads the show-hidden switch from the default preferences. The list is reloaded only
        // when the value changed since the last load.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        boolean isShowHidden = sharedPref.getBoolean(getResources().getString(R.string.prefKeyShowHiddenFiles), false);
        if (mShowHidden != isShowHidden) {
            mShowHidden = isShowHidden;
            // Audio and the two app categories have no reload branch here, so their rows stay as
            // they were loaded.
            if (mCategory != null) {
                if (mCategory.equalsIgnoreCase("Images") ||
                        mCategory.equalsIgnoreCase("Video")) {
                    loadMediaFiles(mBucketId, mMediaType);
                } else if (mCategory.equalsIgnoreCase("Documents")) {
                    loadDocumentFiles();
                } else if (mCategory.equalsIgnoreCase("Compressed")) {
                    loadCompressedFiles();
                } else if (mCategory.equalsIgnoreCase("Recent")) {
                    loadRecentFiles();
                }
            } else {
                loadHomeDirectory();
            }
        }
    }

    @Override
    public void onPause() {
        // Only calls the superclass. Nothing is saved or released here.
        super.onPause();
    }

}
