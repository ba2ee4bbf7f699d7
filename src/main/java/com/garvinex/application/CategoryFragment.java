package com.garvinex.application;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * This fragment shows multiple categories of files.
 */
public class CategoryFragment extends Fragment implements View.OnClickListener {

    /**
     * Set by onClick to the last opened category and saved by onSaveInstanceState under "category".
     */
    String selectedCategory;
    FileBrowserFragment browserFragment;
    MediaFolderFragment mediaFragment;

    private LinearLayout imagesLayout;
    private LinearLayout videosLayout;
    private LinearLayout musicLayout;
    private LinearLayout userAppsLayout;
    private LinearLayout systemAppsLayout;
    private LinearLayout compressedLayout;
    private LinearLayout documentsLayout;
    private LinearLayout downloadsLayout;
    private LinearLayout recentLayout;
    private LinearLayout internalMemoryLayout;
    private LinearLayout externalMemoryLayout;
    private TextView musicCountView;
    private TextView userAppsCountView;
    private TextView systemAppsCountView;
    private TextView compressedCountView;
    private TextView documentsCountView;
    private TextView downloadsCountView;
    private TextView imageCountView;
    private TextView videoCountView;
    private TextView recentCountView;

    private TextView internalMemStatsView;
    private TextView externalMemStatsView;
    private ImageView internalStorageIcon;
    private ImageView externalStorageIcon;
    String fragmentTag = "CategoryFragment";


    String downloadsCategory = "Downloads";

    String internalMemoryCategory = "InternalMemory";
    String externalMemoryCategory = "ExternalMemory";

    String selCategoryKey = "SelCategory";

    /**
     * Count the Android launcher apps.
     * isSystemApps false = User apps, true = System apps.
     */
    private int countLauncherApps(boolean isSystemApps) {
        // Counts launcher activities, not packages. An app with two launcher entries is counted
        // twice, and an app with none is not counted.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> pkgAppsList = getActivity().getPackageManager().queryIntentActivities(mainIntent, 0);
        List<ResolveInfo> apps = new ArrayList<>();
        for (int i = 0; i < pkgAppsList.size(); i++) {
            //If isSystemApps flag is true, then create list of System apps.
            //If isSystemApps flag is false, then create list of User apps.
            if (isSystemApps == isSystemApp(pkgAppsList.get(i)))
                apps.add(pkgAppsList.get(i));
        }
        return apps.size();
    }

    private void inflateCategoryList(LayoutInflater inflater, ViewGroup container) {
        // Clears the container first, so re-inflating on a configuration change replaces the old
        // list instead of stacking a second one.
        container.removeAllViewsInLayout();
        // With a non-null root and no attach flag, the layout is attached to container and the
        // container is returned, so bindViews searches the container.
        View listRoot = inflater.inflate(R.layout.fragment_category_list, container);

        bindViews(listRoot);
    }

    /**
     * Draw usage circle for both the internal and external memory.
     * This circle shows the precise percentage of the storage used.*
     */
    private void drawUsageCircle(ImageView imageView, float usedValue) {
        //Create bitmap for both the circles
        Bitmap bitmap = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);
        //Draw background circle
        Canvas canvas = new Canvas(bitmap);
        // The bitmap is 350x350, so the centre is (175,175). Radius 150 with stroke 25 draws the
        // ring between radius 137.5 and 162.5.
        Paint paint = new Paint();
        //Get the background circle color for both internal and external memories from color.xml
        paint.setColor(getResources().getColor(R.color.storageColor));
        paint.setStrokeWidth(25);
        paint.setStyle(Paint.Style.STROKE);
        //Draw background circle
        canvas.drawCircle(175, 175, 150, paint);
        paint.setColor(Color.parseColor("#2aacb6"));
        paint.setStrokeWidth(25);
        paint.setStyle(Paint.Style.FILL);
        RectF rectF = new RectF();
        paint.setStyle(Paint.Style.STROKE);
        // This rectangle is the same circle (175 plus or minus 150), so the arc lies exactly on
        // the background ring.
        rectF.set(25, 25, 325, 325);
        //Draw foreground circle to indicate storage usage
        canvas.drawArc(rectF, 270, 360 * usedValue / 100, false, paint);
        paint.setStrokeWidth(4);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor("#2aacb6"));
        paint.setTextSize(50);
        // At most two decimals with no trailing zeros: 42.5678 shows as 42.57, and 40.0 as 40.
        DecimalFormat df = new DecimalFormat("#.##");
        //Get the precise percentage of the storage used.
        String strUsedValue = df.format(usedValue);
        // The baseline moves down by a third of the 50 px text size (about 16.7), so the digits
        // sit roughly centred in the ring.
        canvas.drawText(strUsedValue + "%", 175, 175 + (paint.getTextSize() / 3), paint);
        imageView.setImageBitmap(bitmap);

    }

    /**
     * Check whether the app is system app or not.
     *
     * @return true for a System app, false for a User app
     */
    private boolean isSystemApp(ResolveInfo ri) {
        ApplicationInfo ai = ri.activityInfo.applicationInfo;
        // Tests the FLAG_SYSTEM bit. Updated preinstalled apps keep this flag, so they count as
        // system apps.
        return (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Count the total number of documents.
     *
     * @return number of documents.
     */
    private int countDocuments() {

        ContentResolver contentResolver = getActivity().getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projections = new String[]{MediaStore.Files.FileColumns._ID};
        MimeTypeMap mime = MimeTypeMap.getSingleton();
// selection is mime_type or mime_type or mime_type ......
        String selection = "mime_type" + " IN(?,?,?,?,?,?,?) ";
        // Seven extensions fill seven placeholders. Adding a type needs both a new "?" and a new
        // argument. Each value is the MIME type MimeTypeMap maps that extension to.
        String[] selectionArgs = new String[]{mime.getMimeTypeFromExtension("pdf"), mime.getMimeTypeFromExtension("txt"), mime.getMimeTypeFromExtension("doc"), mime.getMimeTypeFromExtension("xls"), mime.getMimeTypeFromExtension("ppt"), mime.getMimeTypeFromExtension("xlsx"), mime.getMimeTypeFromExtension("docx")};
        try (Cursor cursor = contentResolver.query(uri, projections, selection, selectionArgs, null)) {
            return cursor.getCount();
        }
    }


    /**
     * Count the total number of downloaded files.*
     *
     * @return number of downloaded files.
     */
    private int countDownloads() {
        int count = 0;

        String downloadsFolder = Environment.getExternalStorageDirectory() + File.separator
                + Environment.DIRECTORY_DOWNLOADS;
        File fdDownloads = new File(downloadsFolder);
        // Counts only the direct entries of the Downloads folder; each subfolder is one entry and
        // its contents are not counted. listFiles gives null when the folder is missing or
        // unreadable, which leaves the count at 0.
        File[] files = fdDownloads.listFiles();
        if (files != null) {
            count = files.length;
        }
        return count;
    }

    /**
     * Count the total number of recent files.*
     *
     * @return number of recent files.
     */
    private int countRecent() {

        ContentResolver contentResolver = getActivity().getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projections = new String[]{MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.DATA};
        String selection = null;
        String[] selectionArgs = null;
        // The LIMIT is carried by the sort clause, so the count is capped at the 200 most recently
        // modified entries across external storage.
        String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC Limit 200";
        try (Cursor cursor = contentResolver.query(uri, projections, selection, selectionArgs, sortOrder)) {
            if (cursor.moveToFirst())
                return cursor.getCount();
        }

        return 0;
    }

    /**
     * Count the total number of compressed files.*
     *
     * @return number of compressed files.
     */
    private int countCompressed() {

        ContentResolver contentResolver = getActivity().getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projections = new String[]{MediaStore.Files.FileColumns._ID};
        MimeTypeMap mime = MimeTypeMap.getSingleton();
// selection is mime_type or mime_type or mime_type ......
        String selection = "mime_type" + " IN(?,?) ";
        // Two placeholders for two extensions; keep the counts equal.
        String[] selectionArgs = new String[]{mime.getMimeTypeFromExtension("zip"), mime.getMimeTypeFromExtension("rar")};
        try (Cursor cursor = contentResolver.query(uri, projections, selection, selectionArgs, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Count the total number of media files.
     *
     * @param category Name of the category- Image/video/audio
     * @return number of media files for each category.
     */
    private int countMedia(String category) {
        int fileListCount = 0;
        // Any exception from the lookup, including a category that matches none of the three
        // names, is caught and the count stays 0.
        try {
            Uri categoryUri = null;
            String columns[] = new String[]{};
            String sortOrder = "";

            //Create the uri for the gallery images using EXTERNAL_CONTENT_URI of MediaStore.Images class
            //Columns to be read from the media store are MediaStore.Images.Media.DATA and MediaStore.Images.Media._ID
            //Create sort order
            if (category.equalsIgnoreCase(getString(R.string.cat_image))) {
                categoryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                columns = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
                sortOrder = MediaStore.Images.Media.DATE_TAKEN;
            }
            //Create the uri for the gallery videos.
            //Columns to be read from the media store are MediaStore.Video.Media.DATA and MediaStore.Video.Media._ID
            //Create sort order
            else if (category.equalsIgnoreCase(getString(R.string.cat_video))) {
                categoryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                columns = new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID};
                sortOrder = MediaStore.Video.Media.DATE_TAKEN;
            }
            //Create the uri for the songs/ringtones, notifications and music files.
            //Columns to be read from the media store are MediaStore.Audio.Media.DATA and MediaStore.Audio.Media._ID
            //Create sort order
            else if (category.equalsIgnoreCase(getString(R.string.cat_music))) {
                categoryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                columns = new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID};
                sortOrder = MediaStore.Audio.Media.TITLE_KEY;
            }
            //create a cursor using content resolver
            //Pass the sort order
            Cursor cursor;
            // The sort order only orders the rows; the count does not depend on it.
            cursor = getActivity().getContentResolver().query(categoryUri, columns, null, null, sortOrder + " DESC");
            cursor.moveToFirst();
            fileListCount = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileListCount;

    }

    /**
     * Every id here must exist in fragment_category_list. A missing one gives null, and the
     * setOnClickListener calls below then throw.
     */
    private void bindViews(View view) {
        imagesLayout = (LinearLayout) view.findViewById(R.id.images);
        videosLayout = (LinearLayout) view.findViewById(R.id.videos);
        musicLayout = (LinearLayout) view.findViewById(R.id.music);
        userAppsLayout = (LinearLayout) view.findViewById(R.id.userApps);
        systemAppsLayout = (LinearLayout) view.findViewById(R.id.systemApps);
        compressedLayout = (LinearLayout) view.findViewById(R.id.compressed);
        documentsLayout = (LinearLayout) view.findViewById(R.id.documents);
        downloadsLayout = (LinearLayout) view.findViewById(R.id.downloads);
        recentLayout = (LinearLayout) view.findViewById(R.id.recent);
        imageCountView = (TextView) view.findViewById(R.id.imgCnt);
        videoCountView = (TextView) view.findViewById(R.id.videoCnt);
        musicCountView = (TextView) view.findViewById(R.id.musicCnt);
        userAppsCountView = (TextView) view.findViewById(R.id.userAppsCnt);
        systemAppsCountView = (TextView) view.findViewById(R.id.systemAppsCnt);
        compressedCountView = (TextView) view.findViewById(R.id.compressedCnt);
        documentsCountView = (TextView) view.findViewById(R.id.documentsCnt);
        downloadsCountView = (TextView) view.findViewById(R.id.downloadsCnt);
        internalMemStatsView = (TextView) view.findViewById(R.id.storage1MemStats1);
        externalMemStatsView = (TextView) view.findViewById(R.id.storage1MemStats2);
        recentCountView = (TextView) view.findViewById(R.id.recentCnt);
        internalStorageIcon = (ImageView) view.findViewById(R.id.storage1);
        externalStorageIcon = (ImageView) view.findViewById(R.id.storage2);
        internalMemoryLayout = (LinearLayout) view.findViewById(R.id.internalMemory);
        externalMemoryLayout = (LinearLayout) view.findViewById(R.id.externalMemory);

        imagesLayout.setOnClickListener(this);
        videosLayout.setOnClickListener(this);
        musicLayout.setOnClickListener(this);
        userAppsLayout.setOnClickListener(this);
        systemAppsLayout.setOnClickListener(this);
        compressedLayout.setOnClickListener(this);
        documentsLayout.setOnClickListener(this);
        downloadsLayout.setOnClickListener(this);
        recentLayout.setOnClickListener(this);
        internalMemoryLayout.setOnClickListener(this);
        externalMemoryLayout.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // A plain FrameLayout holds the list, so onConfigurationChanged can swap its content in
        // place.
        FrameLayout rootView = new FrameLayout(getActivity());
        inflateCategoryList(inflater, rootView);
        updateStats();
        return rootView;

    }

    /**
     * Fills every count and both storage rings. Without storage permission nothing is set, and the
     * views keep their layout values.
     */
    public void updateStats() {
        //Only count the files when the storage permission is available.
        if (MainActivity.checkStoragePermission(getActivity())) {
            //If the storage permission is granted, carry out the total file count.
            imageCountView.setText("" + countMedia(getString(R.string.cat_image)));
            videoCountView.setText("" + countMedia(getString(R.string.cat_video)));
            musicCountView.setText("" + countMedia(getString(R.string.cat_music)));
            userAppsCountView.setText("" + countLauncherApps(false));
            systemAppsCountView.setText("" + countLauncherApps(true));
            downloadsCountView.setText("" + countDownloads());
            documentsCountView.setText("" + countDocuments());
            compressedCountView.setText("" + countCompressed());
            recentCountView.setText("" + countRecent());

            // One entry per storage volume, primary first. An entry can be null when its volume is
            // not available.
            File[] storages = ContextCompat.getExternalFilesDirs(getContext().getApplicationContext(), null);

            // Internal stats always use the primary shared storage root, whatever the storages
            // array holds.
            String internalStoragePath = String.valueOf(Environment.getExternalStorageDirectory());
            String externalStoragePath = "";

            // Only lengths 2 and 3 are read, and the last entry is taken. With more volumes or a
            // null entry, the path stays empty and the external section is hidden.
            if (storages != null && storages.length > 1) {

                if (storages.length == 2) {
                    if (storages[1] != null) {
                        externalStoragePath = storages[1].getAbsolutePath();
                        // Cuts the app-specific suffix to get the volume root:
                        // "/storage/1234-ABCD/Android/data/<pkg>/files" becomes
                        // "/storage/1234-ABCD".
                        int index = externalStoragePath.indexOf("/Android");
                        externalStoragePath = externalStoragePath.substring(0, index);
                    }
                }

                if (storages.length == 3) {
                    if (storages[2] != null) {
                        externalStoragePath = storages[2].getAbsolutePath();
                        int index = externalStoragePath.indexOf("/Android");
                        externalStoragePath = externalStoragePath.substring(0, index);
                    }
                }
            }

            double total, internalFree;
            File pathNode;
            // Same "#.##" format as the ring, so 59.996 prints as 60.
            DecimalFormat df = new DecimalFormat("#.##");
            // Sizes are bytes divided by 1024^3, so 64,424,509,440 bytes gives 60 GB. The ring
            // gets used/total*100: 60 GB total with 15 GB free gives 45/60*100 = 75.
            if (!"".equalsIgnoreCase(externalStoragePath)) {
                //If external storage path is available, then read the external storage Total size and free size.
                pathNode = new File(externalStoragePath);
                //Calculate total size of external memory and convert to GB format
                total = (pathNode.getTotalSpace() / (1024.0 * 1024.0 * 1024.0));
                //Calculate free size of external memory and convert to GB format
                double free = (pathNode.getFreeSpace() / (1024.0 * 1024.0 * 1024.0));
                //Calculate used size of external memory by subtracting the free size from the total size of external memory.
                double used = total - free;
                //Create the text to be displayed on the UI
                String stats = " Total:" + df.format(total) + "GB\n Free:" + df.format(free) + "GB\nUsed:" + df.format(used) + "GB";

                //Set the text to textview
                externalMemStatsView.setText(stats);
                //Draw the usage circle to determine how much storage size is utilized.
                drawUsageCircle(externalStorageIcon, (float) (used / total) * 100.0F);

            } else {
                //If external storage path is unavailable, then hide the external storage unit from the UI
                externalMemoryLayout.setVisibility(View.GONE);
            }

            //Calculate total and free size of internal memory and convert to GB format
            pathNode = new File(internalStoragePath);
            //Calculate total size of internal memory and convert to GB format
            total = pathNode.getTotalSpace() / (1024.0 * 1024 * 1024);
            //Calculate free size of internal memory and convert to GB format
            internalFree = pathNode.getFreeSpace() / (1024.0 * 1024 * 1024);
            //Calculate used size of internal memory by subtracting the free size from the total size of internal memory.
            double used = total - internalFree;
            //Create the text to be displayed on the UI
            String internalStats = "Total:" + df.format(total) + "GB" + "\n Free:" + df.format(internalFree) + "GB\nUsed:" + df.format(used) + "GB";

            internalMemStatsView.setText(internalStats);
            //Draw the usage circle to determine how much storage size is utilized.
            drawUsageCircle(internalStorageIcon, (float) (used / total) * 100.0F);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only selectedCategory is saved.
        outState.putString("category", selectedCategory);
    }

    @Override
    public void onClick(View view) {
        //Only open a category when the storage permission is available.
        if (MainActivity.checkStoragePermission(getActivity())) {
            // Ids must match those bound in bindViews; an id with no case does nothing.
            int id = view.getId();
            Bundle bundle;
            switch (id) {
                case R.id.internalMemory:
                    selectedCategory = internalMemoryCategory;
                    bundle = new Bundle();
                    // Opens the browser at the primary shared storage root.
                    bundle.putString("homeDir", MainActivity.getExternalStorageDir().getAbsolutePath());
                    browserFragment = new FileBrowserFragment();
                    browserFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).showFragment(browserFragment, true);
                    break;
                case R.id.externalMemory:
                    String externalStorageDir = "";
                    selectedCategory = externalMemoryCategory;
                    bundle = new Bundle();
                    // Same volume lookup as updateStats. Change both together so the shown stats
                    // and the opened folder agree.
                    File[] storages = ContextCompat.getExternalFilesDirs(getContext().getApplicationContext(), null);

                    if (storages != null && storages.length > 1) {
                        if (storages.length == 2) {
                            if (storages[1] != null) {
                                externalStorageDir = storages[1].getAbsolutePath();
                                int index = externalStorageDir.indexOf("/Android");
                                externalStorageDir = externalStorageDir.substring(0, index);
                            }
                        }

                        if (storages.length == 3) {
                            if (storages[2] != null) {
                                externalStorageDir = storages[2].getAbsolutePath();
                                int index = externalStorageDir.indexOf("/Android");
                                externalStorageDir = externalStorageDir.substring(0, index);
                            }
                        }
                    }
                    // With no secondary path this is the absolute form of an empty path.
                    // updateStats hides this layout in that case, so it is not normally reachable.
                    bundle.putString("homeDir", new File(externalStorageDir).getAbsolutePath());
                    browserFragment = new FileBrowserFragment();
                    browserFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).showFragment(browserFragment, true);
                    break;

                case R.id.images:
                    selectedCategory = "Images";
                    bundle = new Bundle();
                    // Images go to MediaFolderFragment with SelMedia 1; video uses 2.
                    bundle.putInt("SelMedia", 1);
                    bundle.putString("category", "Images");
                    mediaFragment = new MediaFolderFragment();
                    mediaFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).showFragment(mediaFragment, true);
                    break;
                case R.id.videos:
                    selectedCategory = "Video";
                    bundle = new Bundle();
                    bundle.putInt("SelMedia", 2);
                    bundle.putString("category", "Video");
                    mediaFragment = new MediaFolderFragment();
                    mediaFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).showFragment(mediaFragment, true);
                    break;
                case R.id.music:
                    selectedCategory = "Audio";
                    bundle = new Bundle();
                    // These category screens pass an empty homeDir plus a category name. Downloads
                    // and the storage entries pass a real folder and no category.
                    bundle.putString("homeDir", "");
                    bundle.putString("category", "Audio");
                    browserFragment = new FileBrowserFragment();
                    browserFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).showFragment(browserFragment, true);
                    break;
                case R.id.userApps:
                    selectedCategory = "User Apps";
                    bundle = new Bundle();
                    bundle.putString("homeDir", "");
                    bundle.putString("category", "User Apps");
                    browserFragment = new FileBrowserFragment();
                    browserFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).showFragment(browserFragment, true);
                    break;
                case R.id.systemApps:
                    selectedCategory = "System Apps";
                    bundle = new Bundle();
                    bundle.putString("homeDir", "");
                    bundle.putString("category", "System Apps");
                    browserFragment = new FileBrowserFragment();
                    browserFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).showFragment(browserFragment, true);
                    break;
                case R.id.compressed:
                    selectedCategory = "Compressed";
                    bundle = new Bundle();
                    bundle.putString("homeDir", "");
                    bundle.putString("category", "Compressed");
                    browserFragment = new FileBrowserFragment();
                    browserFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).showFragment(browserFragment, true);
                    break;
                case R.id.documents:
                    selectedCategory = "Documents";
                    bundle = new Bundle();
                    bundle.putString("homeDir", "");
                    bundle.putString("category", "Documents");
                    browserFragment = new FileBrowserFragment();
                    browserFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).showFragment(browserFragment, true);
                    break;
                case R.id.downloads:
                    // Same path as countDownloads, so the count and the opened folder match.
                    selectedCategory = downloadsCategory;
                    String downloadsFolder = Environment.getExternalStorageDirectory() + File.separator
                            + Environment.DIRECTORY_DOWNLOADS;
                    File fdDownloads = new File(downloadsFolder);
                    bundle = new Bundle();
                    bundle.putString("homeDir", fdDownloads.getAbsolutePath());
                    browserFragment = new FileBrowserFragment();
                    browserFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).showFragment(browserFragment, true);
                    break;
                case R.id.recent:
                    selectedCategory = "Recent";
                    bundle = new Bundle();
                    bundle.putString("homeDir", "");
                    bundle.putString("category", "Recent");
                    browserFragment = new FileBrowserFragment();
                    browserFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).showFragment(browserFragment, true);
                    break;
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflates into the existing root and rebinds the views, then fills the fresh views'
        // counts and rings again.
        inflateCategoryList(LayoutInflater.from(getActivity()), (ViewGroup) getView());
        updateStats();

    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        MainActivity.updateNavigationIcon(false);
    }
}
