/*
 * Lists the folders that hold images or videos on external storage, one entry per media-store
 * bucket, shows them in a two-column grid or a list, and opens a FileBrowserFragment for the
 * folder that is tapped. bindViews runs from onCreateView: it reads the saved view type, builds
 * both adapters and only then calls loadMediaBuckets, because loading ends in sortMedia, which
 * notifies both adapters. loadMediaBuckets fills mediaFolders, the one list that both adapters and
 * both click listeners index by position, so a folder's place on screen matches its place in the
 * list. The sort type, the sort order and the view type are kept in the app's SharedPreferences.
 * SortDialogFragment reads the sort choices from the same file and reports the user's new choice
 * back through SortListener.onSortChanged, which sorts again and saves it.
 */
package com.garvinex.application;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaFolderFragment extends android.support.v4.app.Fragment implements SwipeRefreshLayout.OnRefreshListener, SortListener {
    GridView gridView;
    SwipeRefreshLayout swipeRefresh;
    private android.support.v7.app.ActionBar actionBar;
    String fragmentTag = "MediaFileGridFragment";
    private File storageDir = null;
    private long totalSize = 0L;
    String category = "";
    public static int defaultSelection = 1;
    private Menu menu;
    private final String homePageTag = "HomePage";
    private final String imageListTag = "ImageList";
    private final String imageListToAlbumTag = "ImageListToCreateAlbum";
    private final String videoCategory = "Video";
    private final String imageCategory = "Image";
    long selectedId = 0L;
    /**
     * Read from the "SelMedia" argument; 1 loads image buckets, 2 loads video buckets, and any
     * other value leaves the folder list empty.
     */
    int mediaType;
    private final String[] mediaExtensions = new String[]{".jpg", ".png", ".gif", ".jpeg", ".mp4", ".3gp",};
    /**
     * selectionMode and selectedPositions are read only by GridAdapter.getView, which dims the
     * grid cells whose positions are in the list while selectionMode is true.
     */
    private boolean selectionMode;
    private ArrayList<Integer> selectedPositions;
    /**
     * Holds one FileInfo per bucket, in display order; sortMedia reorders it in place and
     * loadMediaBuckets clears and refills it, so the adapters must be notified after either
     * change.
     */
    private List<FileInfo> mediaFolders;
    GridAdapter gridAdapter;
    ListView listView;
    ListAdapter listAdapter;
    String viewType;
    FileBrowserFragment folderFragment;
    /**
     * Set in bindViews before anything reads it; holds the keys "ViewType", "MediaSortType" and
     * "MediaOrder".
     */
    SharedPreferences prefs;

    String pendingCategory = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragragment_image_grid, container, false);
        // getActivity is already set while the view is created, which bindViews needs for the
        // preferences and the action bar.
        bindViews(view);
        return view;
    }

    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        // Loading runs on the calling thread, so the indicator is cleared as soon as the reload
        // and sort return.
        loadMediaBuckets();
        swipeRefresh.setRefreshing(false);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears items added by the host or other fragments, so only this fragment's menu shows.
        menu.clear();
        inflater.inflate(R.menu.fragment_media_file, menu);
        // Kept so that onOptionsItemSelected can switch the grid and list items without a fresh
        // menu.
        this.menu = menu;

        // Only the action that switches to the other layout is shown; a viewType matching neither
        // string leaves both items as inflated.
        if (viewType.equalsIgnoreCase(getString(R.string.action_gridview))) {
            menu.findItem(R.id.action_gridView).setVisible(false);
            menu.findItem(R.id.action_listView).setVisible(true);
        } else if (viewType.equalsIgnoreCase(getString(R.string.action_listview))) {
            menu.findItem(R.id.action_gridView).setVisible(true);
            menu.findItem(R.id.action_listView).setVisible(false);
        }
    }


    /**
     * Sorts mediaFolders in place. sortType and order are compared case-insensitively with the
     * string resources, and the dialog passes its button labels, so those labels must match the
     * resources. Each type sorts ascending and then reverses the list for the descending string;
     * any other order value keeps ascending. An unknown sortType leaves the order unchanged, but
     * the values are still saved and the adapters refreshed.
     */
    void sortMedia(final String sortType, String order) {

        if (getString(R.string.sort_lastModify).equalsIgnoreCase(sortType)) {
            // Uses the folder's own modification time, not that of the newest file inside it.
            Collections.sort(mediaFolders, new Comparator<FileInfo>() {
                @Override
                public int compare(FileInfo o1, FileInfo o2) {
                    File f1 = new File(o1.getFolderPath());
                    long date1 = f1.lastModified();
                    File f2 = new File(o2.getFolderPath());
                    long date2 = f2.lastModified();
                    return Double.compare(date1, date2);
                }
            });
            // Reversing after a stable sort also reverses the order of folders with equal keys.
            if (getString(R.string.sort_descending).equalsIgnoreCase(order)) {
                Collections.reverse(mediaFolders);
            }
        } else if (getString(R.string.sort_name).equalsIgnoreCase(sortType)) {
            // Compares only the last path segment, ignoring case, so "beach" sorts before "Camera"
            // when ascending.
            Collections.sort(mediaFolders, new Comparator<FileInfo>() {
                @Override
                public int compare(FileInfo o1, FileInfo o2) {
                    String name1 = new File(o1.getFolderPath()).getName();
                    String name2 = new File(o2.getFolderPath()).getName();
                    return (String.CASE_INSENSITIVE_ORDER.compare(name1, name2));
                }
            });
            if (getString(R.string.sort_descending).equalsIgnoreCase(order)) {
                Collections.reverse(mediaFolders);
            }

        } else if (getString(R.string.sort_size).equalsIgnoreCase(sortType)) {
            // Sizes are computed inside the comparator, so each comparison walks both folder trees
            // again through getDirectorySize.
            Collections.sort(mediaFolders, new Comparator<FileInfo>() {
                @Override
                public int compare(FileInfo o1, FileInfo o2) {
                    double result1 = getDirectorySize(new File(o1.getFolderPath()));
                    double result2 = getDirectorySize(new File(o2.getFolderPath()));
                    return Double.compare(result1, result2);
                }
            });
            if (getString(R.string.sort_descending).equalsIgnoreCase(order)) {
                Collections.reverse(mediaFolders);
            }
        }

        // Saved so that the next loadMediaBuckets and the sort dialog start from this choice;
        // commit writes synchronously.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("MediaSortType", sortType);
        editor.putString("MediaOrder", order);
        editor.commit();

        // Both adapters read the same list, so both are told even though only one view is visible.
        gridAdapter.notifyDataSetChanged();
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        SharedPreferences.Editor editor = prefs.edit();
        // Every branch, and any item that matches no case, returns true, so the selection counts
        // as handled here.
        switch (id) {
            case R.id.action_listView:
                menu.findItem(R.id.action_listView).setVisible(false);
                menu.findItem(R.id.action_gridView).setVisible(true);
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                // Saving the layout lets bindViews restore it the next time the view is made.
                editor.putString("ViewType", getString(R.string.action_listview)).commit();
                break;
            case R.id.action_gridView:
                menu.findItem(R.id.action_listView).setVisible(true);
                menu.findItem(R.id.action_gridView).setVisible(false);
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                editor.putString("ViewType", getString(R.string.action_gridview)).commit();
                break;
            // Reloads the buckets from the media store, which also sorts them again and refreshes
            // both adapters.
            case R.id.action_refresh:
                refresh();
                break;
            case R.id.sort:
                // newInstance makes this fragment the dialog's target, so the chosen options come
                // back through onSortChanged.
                SortDialogFragment.newInstance(this)
                        .show(getFragmentManager(), "SortBy");
                break;

            // popBackStack only schedules a pop, so the entry count stays the same while the loop
            // runs and one pop is queued for each entry, emptying the platform back stack.
            case R.id.home:// responds to click on the action bar's icon
                android.app.FragmentManager fragmentManager = getActivity().getFragmentManager();
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                    fragmentManager.popBackStack();
                }
                MainActivity.updateNavigationIcon(false);
                break;

        }
        return true;
    }

    /**
     * Returns the total size in bytes of all files under dir, recursing into subfolders; for
     * example a.jpg of 100 bytes plus sub/b.mp4 of 300 bytes gives 400.
     */
    long getDirectorySize(File dir) {

        // listFiles returns null for a path that is not a readable directory, so such a path
        // counts as 0.
        File[] files = dir.listFiles();
        long result = 0;
        if (files == null) {
            return result;
        }
        for (File file : files) {
            if (file.isFile()) {
                result += file.length();
            } else {
                result += getDirectorySize(file);
            }
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    private void loadMediaBuckets() {
        // Without storage permission nothing is queried, and the current list stays as it is.
        if (MainActivity.checkStoragePermission(getActivity())) {
            // The projection order matters: the "GROUP BY 1,(2" selection groups by its first two
            // columns, the bucket id and the bucket name.
            final String[] projection = new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA};

            // Cleared first so a reload never keeps a bucket that no longer exists.
            mediaFolders.clear();
            if (mediaType == 1) {
                Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                // Stops if the fragment is detached or being removed, since the content resolver
                // comes from the activity.
                if (getActivity() == null || isRemoving()) {
                    return;
                }
                // The selection closes the WHERE clause early to group the rows by bucket
                Cursor bucketCursor = getActivity().getContentResolver().query(images, projection, "1) GROUP BY 1,(2", null, "MAX(" + MediaStore.Images.Media.DATE_TAKEN + ") DESC");

                // moveToFirst is false for an empty result, so no folders are added.
                if (bucketCursor.moveToFirst()) {

                    // Column indexes are looked up once, outside the row loop.
                    int bucketColumn = bucketCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    int dateColumn = bucketCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                    int imagePathColumn = bucketCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    int bucketIdColumn = bucketCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                    do {
                        String bucket = bucketCursor.getString(bucketColumn);
                        String dateTaken = bucketCursor.getString(dateColumn);
                        String path = bucketCursor.getString(imagePathColumn);
                        long bucketId = bucketCursor.getInt(bucketIdColumn);
                        // Rows with a null or empty bucket name are skipped.
                        if (bucket != null && bucket.length() > 0) {
                            File file = new File(path);
                            // The folder path is the parent of the file path the row returned, and
                            // that file becomes the folder's thumbnail.
                            String folderPath = file.getParent();
                            String thumbnailPath = file.getAbsolutePath();
                            String selection = MediaStore.Images.Media.BUCKET_ID + " = " + "\"" + bucketId+"\"";
                            String orderBy = MediaStore.Images.Media.DATE_TAKEN + " DESC";
                            // A second query for the rows of this bucket; only its row count is
                            // used, as the folder's file count.
                            Cursor countCursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, null, orderBy);
                            // The FileInfo arguments are, in order, the folder path, thumbnail
                            // path, file count, bucket id, bucket name, category and raw
                            // date-taken string.
                            mediaFolders.add(new FileInfo(folderPath, thumbnailPath, countCursor.getCount(), bucketId, bucket, imageCategory, dateTaken));
                            countCursor.close();
                        }
                    } while (bucketCursor.moveToNext());
                }
                bucketCursor.close();
            }

            if (mediaType == 2) {
                Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                final String[] videoProjection = new String[]{MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATA};
                // Uses the same grouping trick and newest-first order as the image query, with the
                // video columns.
                Cursor bucketCursor = getActivity().getContentResolver().query(videos, videoProjection, "1) GROUP BY 1,(2", null, "MAX(" + MediaStore.Video.Media.DATE_TAKEN + ") DESC");
                if (bucketCursor.moveToFirst()) {
                        int bucketColumn = bucketCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                        int dateColumn = bucketCursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
                        int videoPathColumn = bucketCursor.getColumnIndex(MediaStore.Video.Media.DATA);
                        int bucketIdColumn = bucketCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);
                    do {
                        String bucket = bucketCursor.getString(bucketColumn);
                        String dateTaken = bucketCursor.getString(dateColumn);
                        String path = bucketCursor.getString(videoPathColumn);
                        long bucketId = bucketCursor.getInt(bucketIdColumn);
                        // Adds a bucket only if no entry with that id is in the list yet, so each
                        // bucket id appears at most once.
                        if (!containsBucketId(mediaFolders, bucketId)) {
                            if (bucket != null && bucket.length() > 0) {
                                File file = new File(path);
                                String folderPath = file.getParent();
                                String thumbnailPath = file.getAbsolutePath();
                                // Videos are counted by matching the bucket id, which is passed as
                                // a query argument, so folders of the same name keep their own counts.
                                String selection = MediaStore.Video.Media.BUCKET_ID + " = ?";
                                String orderBy = MediaStore.Video.Media.DATE_TAKEN + " DESC";
                                Cursor countCursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, selection, new String[]{String.valueOf(bucketId)}, orderBy);
                                mediaFolders.add(new FileInfo(folderPath, thumbnailPath, countCursor.getCount(), bucketId, bucket, videoCategory, dateTaken));
                                countCursor.close();
                            }
                        }
                    } while (bucketCursor.moveToNext());
                }
                bucketCursor.close();
            }
            // Sorts with the saved choice, which defaults to last-modified, descending. sortMedia
            // also notifies both adapters, so they must already exist.
            sortMedia(prefs.getString("MediaSortType", getString(R.string.sort_lastModify)), prefs.getString("MediaOrder", getString(R.string.sort_descending)));
        }


    }

    /**
     * Linear scan; true when any entry has the same bucket id.
     */
    boolean containsBucketId(List<FileInfo> bucketList, long bucketId) {
        for (FileInfo fileInfo : bucketList) {
            if (fileInfo.getBucketId() == bucketId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used by the refresh menu item; loadMediaBuckets has already notified both adapters through
     * sortMedia.
     */
    public void refresh() {
        loadMediaBuckets();
        gridAdapter.notifyDataSetChanged();
    }

    /**
     * Wires up the views, preferences, adapters and click listeners, and starts the first load
     * when arguments are present. Without arguments no adapters are made and nothing is loaded.
     */
    void bindViews(View view) {
        gridView = (GridView) view.findViewById(R.id.gridFiles);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        listView = (ListView) view.findViewById(R.id.listFiles);
        // The preferences file is named after the app name string, and MODE_PRIVATE keeps it
        // private to the app. The sort dialog opens the same file.
        prefs = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);

        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
        selectedPositions = new ArrayList<>();
        // The host activity must be a MainActivity, both here and in the click listeners.
        MainActivity mainActivity = (MainActivity) getActivity();
        actionBar = mainActivity.getSupportActionBar();

        mediaFolders = new ArrayList<>();
        // Restore the saved grid/list view type
        viewType = prefs.getString("ViewType", getString(R.string.action_gridview));
        String argCategory;
        if (getArguments() != null) {
            mediaType = getArguments().getInt("SelMedia");
            argCategory = getArguments().getString("category");
            // The grid always has two columns, whichever layout is saved.
            gridView.setNumColumns(2);
            if (viewType.equalsIgnoreCase(getString(R.string.action_gridview))) {
                listView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            } else if (viewType.equalsIgnoreCase(getString(R.string.action_listview))) {
                listView.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
            }

            //Set adapter with grid view
            gridAdapter = new GridAdapter();
            gridView.setAdapter(gridAdapter);

            //Set adapter with list view
            listAdapter = new ListAdapter();
            listView.setAdapter(listAdapter);
            storageDir = new File(Environment.getExternalStorageState());
            // The adapters are attached before loading, because loading ends by notifying them.
            loadMediaBuckets();
            // The action bar shows the category passed in the arguments.
            actionBar.setTitle(argCategory);
        } else {
            argCategory = "";
        }
        // A final copy, so the anonymous click listeners can capture the category.
        final String selectedCategory = argCategory;
        // The tapped position indexes mediaFolders directly, so the grid order must match the list
        // order, which the adapters ensure by reading the same list.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainActivity.maybeShowInterstitial();
                Bundle args = new Bundle();
                // The browser fragment receives the folder path, the category, the bucket id and
                // the bucket name.
                args.putString("homeDir", mediaFolders.get(position).getFolderPath());
                args.putString("category", selectedCategory);
                args.putLong("id", mediaFolders.get(position).getBucketId());
                args.putString("bucketName",mediaFolders.get(position).getBucketName());
                folderFragment = new FileBrowserFragment();
                folderFragment.setArguments(args);
               ((MainActivity) getActivity()).showFragment(folderFragment, true);

            }
        });
        // Same as the grid listener, so both layouts open a folder in the same way.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MainActivity.maybeShowInterstitial();
                Bundle args = new Bundle();
                args.putString("homeDir", mediaFolders.get(position).getFolderPath());
                args.putString("category", selectedCategory);
                args.putLong("id", mediaFolders.get(position).getBucketId());
                args.putString("bucketName", mediaFolders.get(position).getBucketName());
                folderFragment = new FileBrowserFragment();
                folderFragment.setArguments(args);
               ((MainActivity) getActivity()).showFragment(folderFragment, true);
            }
        });

    }

    /**
     * Shows each folder as a cell with its thumbnail, folder name and file count, reading
     * mediaFolders by position.
     */
    class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mediaFolders.size();
        }

        @Override
        public Object getItem(int position) {
            return mediaFolders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are always 0; the click listeners use the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridViewHolder holder;
            // A recycled cell keeps its holder in the view tag; only a new cell is inflated.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.view_gallerygrid_item, parent, false);
                holder = new GridViewHolder();
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }
            // The child views are looked up again on every call, whether the cell is new or
            // recycled.
            holder.countView = (TextView) convertView.findViewById(R.id.childCount);
            holder.nameView = (TextView) convertView.findViewById(R.id.folderName);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);
            File folder = new File(mediaFolders.get(position).getFolderPath());
            holder.nameView.setText("" + folder.getName());

            // Set image in grid adapter
                String thumbnailUri = "file:///" + mediaFolders.get(position).getThumbnailPath();
                // Loads the bucket's sample file through a file URI, cropped to fill the cell; the
                // placeholder shows until it loads, and dontAnimate avoids fade effects on
                // recycled cells.
                Glide.with(convertView.getContext()).load(thumbnailUri).centerCrop().placeholder(R.drawable.bgtransparent).dontAnimate().into(holder.thumbnail);

            // Set total number of child in grid adapter
            int count = mediaFolders.get(position).getFileCount();
            holder.countView.setText("" + count);

            // Alpha is set in every branch, so a recycled cell never keeps the dimming of the
            // position it showed before.
            if (selectionMode) {
                if (selectedPositions.contains(new Integer(position))) {
                    convertView.setAlpha(0.45f);
                } else {
                    convertView.setAlpha(1.0f);
                }
            } else {
                convertView.setAlpha(1.0f);
            }

            return convertView;
        }

        class GridViewHolder {
            TextView nameView, countView;
            ImageView thumbnail;

        }

    }

    /**
     * Shows each folder as a row with a thumbnail, name, file count and date taken, from the same
     * list as the grid.
     */
    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mediaFolders.size();
        }

        @Override
        public Object getItem(int position) {
            return mediaFolders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            //Initialize Objects
            ListViewHolder holder;

            //Define Holder
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.view_list_view_item, parent, false);
                holder = new ListViewHolder();
                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }

            //    Implement all view with holder
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.folderImage);
            holder.itemCountView = (TextView) convertView.findViewById(R.id.noOfChildFile);

            holder.folderNameView = (TextView) convertView.findViewById(R.id.folderName);
            holder.menuButton = (ImageView) convertView.findViewById(R.id.moreOption);
            holder.dateView = (TextView) convertView.findViewById(R.id.folderCreationDate);
            // The row layout's overflow button is hidden for media folders.
            holder.menuButton.setVisibility(View.GONE);

            File folder = new File(mediaFolders.get(position).getFolderPath());
            holder.folderNameView.setText("" + folder.getName());

            String thumbnailUri = "file:///" + mediaFolders.get(position).getThumbnailPath();
            Glide.with(convertView.getContext()).load(thumbnailUri).centerCrop().placeholder(R.drawable.bgtransparent).dontAnimate().into(holder.thumbnail);
            holder.itemCountView.setText("" + mediaFolders.get(position).getFileCount());
            // The pattern gives a day, a short month name and a four-digit year.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            // When the stored date is null the date view is left untouched.
            if (mediaFolders.get(position).getDateTaken() != null) {
                // The stored string is parsed as a number and formatted as milliseconds since the
                // epoch.
                holder.dateView.setText("" + sdf.format(Double.parseDouble(mediaFolders.get(position).getDateTaken())));
            }

            return convertView;
        }

        class ListViewHolder {
            TextView folderNameView, itemCountView, dateView;
            ImageView menuButton, thumbnail;

        }

    }


    /**
     * Called by SortDialogFragment with the label of the chosen radio button and of the pressed
     * order button.
     */
    @Override
    public void onSortChanged(String sortType, String order) {
        sortMedia(sortType, order);
    }

    /**
     * The listener is the target fragment that newInstance was given, read back when the view is
     * made, so a dialog recreated with its screen reports to the recreated caller.
     */
    public static class SortDialogFragment extends android.support.v4.app.DialogFragment {
        /**
         * Null when no target fragment is set; both order buttons check for that before reporting.
         */
        SortListener sortListener;
        /**
         * The screen width minus a margin, worked out in onCreateView.
         */
        int dialogWidth;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            View view = inflater.inflate(R.layout.dialog_media_sort, container, false);
            // Reads the target fragment that newInstance set.
            sortListener = (SortListener) getTargetFragment();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Leaves a 50 pixel margin, for example 1080 pixels wide gives a 1030 pixel dialog.
            // onStart applies this width.
            this.dialogWidth = (displayMetrics.widthPixels - 50);


            setupSortOptions(view);
            return view;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // requestFeature has to come before the dialog's content is set, so the title bar is
            // removed here rather than in onStart.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            return dialog;

        }

        //Show dialog
        @Override
        public void onStart() {
            super.onStart();
            Dialog dialog = getDialog();
            if (dialog != null) {
                // The window layout is set once the dialog is started, with the saved width and a
                // height that wraps the content; the white background replaces the default one.
                dialog.getWindow().setLayout(this.dialogWidth, WindowManager.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            }

        }

        /**
         * The arguments bundle is empty; the listener is carried only as the target fragment.
         */
        public static SortDialogFragment newInstance(SortListener sortListener) {

            Bundle args = new Bundle();
            SortDialogFragment fragment = new SortDialogFragment();
            fragment.setTargetFragment((android.app.Fragment) sortListener, 0);
            fragment.setArguments(args);

            return fragment;
        }

        /**
         * Checks the radio button that matches the saved sort type and makes each order button
         * report the checked type together with its own label.
         */
        private void setupSortOptions(final View rootView) {

            final Button ascendingButton, descendingButton;
            final RadioGroup sortGroup;
            final RadioButton nameButton,lastModifyButton, sizeButton;
            descendingButton = (Button) rootView.findViewById(R.id.descending);
            ascendingButton = (Button) rootView.findViewById(R.id.ascending);
            sortGroup = (RadioGroup) rootView.findViewById(R.id.rdgSort);
            nameButton = (RadioButton) rootView.findViewById(R.id.rdbName);
            lastModifyButton = (RadioButton) rootView.findViewById(R.id.rdbLastModified);
            sizeButton = (RadioButton) rootView.findViewById(R.id.rdbSize);

            // Opens the same preferences file that MediaFolderFragment writes the sort choice to.
            SharedPreferences prefs = getActivity().getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);

            // With no saved choice, last-modified is the default, as it is in loadMediaBuckets.
            String sortType = prefs.getString("MediaSortType", getString(R.string.sort_lastModify));
            // The saved value is matched against the button labels, so a label that differs from
            // the string resources leaves no button checked.
            if (sortType.equalsIgnoreCase(nameButton.getText().toString())) {
                nameButton.setChecked(true);
            } else if (sortType.equalsIgnoreCase(lastModifyButton.getText().toString())) {
                lastModifyButton.setChecked(true);
            } else if (sortType.equalsIgnoreCase(sizeButton.getText().toString())) {
                sizeButton.setChecked(true);
            }

            // Sends the descending button's own label as the order, which sortMedia compares with
            // the descending string.
            descendingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Looks up the checked radio button by its id and uses its label as the sort
                    // type.
                    RadioButton checkedButton = (RadioButton) rootView.findViewById(sortGroup.getCheckedRadioButtonId());
                    if (sortListener != null) {
                        sortListener.onSortChanged(checkedButton.getText().toString(), descendingButton.getText().toString());
                    }
                    // The dialog closes after every press, even when there is no listener to
                    // report to.
                    getDialog().dismiss();
                }
            });
            // Works like the descending button; an order that does not match the descending string
            // sorts ascending.
            ascendingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioButton checkedButton = (RadioButton) rootView.findViewById(sortGroup.getCheckedRadioButtonId());
                    if (sortListener != null) {
                        sortListener.onSortChanged(checkedButton.getText().toString(), ascendingButton.getText().toString());
                    }
                    getDialog().dismiss();
                }
            });

        }

    }
}
