/*
 * Shows one image file full screen and offers actions on it from the options menu: open or edit in
 * another app, set as, share, show properties, mark for move or copy, and delete. The path arrives
 * in the "filePath" argument and is read in onCreateView, and the menu actions all work on that
 * file. Deletion goes through DeleteConfirmationDialog, which calls back onConfirm with the path
 * list; on OK the file is deleted and the back stack is popped. Move and copy record the path with
 * SelectionManager and also pop the back stack.
 */
package com.garvinex.application;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FullscreenImageFragment extends android.support.v4.app.Fragment implements DeleteConfirmationDialog.DeleteConfirmListener {
    File imageFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_fullscreen_image, container, false);
        ImageView pageImage = rootView.findViewById(R.id.pageImage);
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        if (getArguments() !=null ){
            // imageFile stays null when getArguments() returns null.
            imageFile = new File(getArguments().getString("filePath"));
            String imagePath = "file:///"+imageFile.getPath();

            // Glide loads the image from this file URI string; the transparent placeholder shows
            // until loading ends, and dontAnimate skips the transition.
            Glide.with(rootView.getContext()).load(imagePath).placeholder(R.drawable.bgtransparent).dontAnimate().into(pageImage);
        }
        return rootView;
    }
    /**
     * Passes the image's absolute path to FilePropertiesDialog under the "selFile" key.
     */
    void showProperties() {

        FilePropertiesDialog propertiesDialog = new FilePropertiesDialog();
        Bundle arg = new Bundle();
        arg.putString("selFile",imageFile.getAbsolutePath());
        propertiesDialog.setArguments(arg);
        propertiesDialog.show(getFragmentManager(), "FileProperties");

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items added by the activity or other fragments, so only this
        // fragment's menu shows.
        menu.clear();
        inflater.inflate(R.menu.fragment_fullscreen_image, menu);
    }

    /**
     * Converts the files to absolute path strings, since the dialog receives them as a string list
     * in its arguments.
     */
    void showDeleteConfirmation(ArrayList<File> list){
        ArrayList<String> selPath = new ArrayList<>();
        for (int i = 0; i< list.size(); i++){
            selPath.add(list.get(i).getAbsolutePath());
        }
        // newInstance makes this fragment the dialog's target listener, so its result comes back
        // to onConfirm here.
        DeleteConfirmationDialog deleteConfirm = DeleteConfirmationDialog.newInstance(this);
        Bundle arg = new Bundle();
        arg.putStringArrayList("selFilePath", selPath);
        // This replaces the empty bundle that newInstance set.
        deleteConfirm.setArguments(arg);
        deleteConfirm.show(getFragmentManager(), "FileDeleteConfirmation");
    }
    @Override
    public void onConfirm(boolean isOk, List<String> selPaths ) {
        if (isOk) {
            ArrayList<File> files = new ArrayList<File>();
            for (int i = 0; i < selPaths.size(); i++) {
                files.add(new File(selPaths.get(i)));
            }
            FileUtils.deleteFiles(files, getActivity());
            getActivity().getFragmentManager().popBackStack();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        List<File> files = new ArrayList<>();
        switch (id) {
            // Edit and Open with both go to FileUtils.openFile, which picks the type from the file
            // extension.
            case R.id.action_edit:
                FileUtils.openFile(getActivity(), imageFile);
                break;
            case R.id.action_openWith:
                FileUtils.openFile(getActivity(), imageFile);
                break;
            case R.id.action_setAs:
                // Set as sends an ACTION_ATTACH_DATA intent through a chooser, using a
                // FileProvider URI with read permission granted so the receiving app can read the
                // file.
                Uri imageUri = FileProvider.getUriForFile(getActivity().getApplicationContext(), getActivity().getPackageName() + ".fileprovider", imageFile);
                Intent setIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                setIntent.addCategory(Intent.CATEGORY_DEFAULT);
                setIntent.setDataAndType(imageUri, "image/*");
                setIntent.putExtra("mimeType", "image/jpeg");
                setIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(setIntent, getString(R.string.setAs)));
                break;
            case R.id.action_move:
                files.clear();
                files.add(imageFile);
                // Move records the path with SelectionManager in "Cut" mode and leaves the viewer;
                // no file is moved here.
                SelectionManager.instance.selectedPaths.add(imageFile.getAbsolutePath());
                SelectionManager.instance.setMode("Cut");
                getActivity().getFragmentManager().popBackStack();
                break;
            case R.id.action_copy :
                files.clear();
                files.add(imageFile);
                SelectionManager.instance.selectedPaths.add(imageFile.getAbsolutePath());
                // Copy works like move but sets "Copy" mode.
                SelectionManager.instance.setMode("Copy");
                getActivity().getFragmentManager().popBackStack();
                break;
            case R.id.delete :
                files.clear();
                files.add(imageFile);
                // files was created as an ArrayList, so this cast holds.
                showDeleteConfirmation((ArrayList<File>) files);
                break;
            case R.id.nav_share:
                // Share sends a one-item URI list with ACTION_SEND_MULTIPLE and grants read access
                // to the receiving app.
                Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                String packageName = getActivity().getPackageName();
                intent.setType("image/*");
                ArrayList<Uri> shareUris = new ArrayList<>();
                shareUris.add(FileProvider.getUriForFile(getActivity().getApplicationContext(), packageName + ".fileprovider", imageFile));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, shareUris);
                getActivity().startActivity(Intent.createChooser(intent, getActivity().getResources().getString(R.string.share_result)));
                break;
            case R.id.action_properties:
                showProperties();
                break;
        }
        // Every item, including ids not listed in the switch, is reported as handled.
        return true;
    }

}
