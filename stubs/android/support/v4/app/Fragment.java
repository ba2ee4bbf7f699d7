// Stand-in for the support library's Fragment: each short name the app calls hands on to the
// framework's android.app.Fragment (through DialogFragment, which acts as a plain fragment when it
// is added to a container), and each framework callback calls the short name.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment extends android.app.DialogFragment {

    public FragmentActivity k() { return (FragmentActivity) getActivity(); }

    public Context j() { return getContext(); }

    public Resources l() { return getResources(); }

    public Bundle h() { return getArguments(); }

    public void g(Bundle args) { setArguments(args); }

    public m m() { return new m(getFragmentManager()); }

    public View t() { return getView(); }

    public boolean q() { return isRemoving(); }

    public String a(int resId) { return getString(resId); }

    public void a(Intent intent) { startActivity(intent); }

    public void e(boolean hasMenu) { setHasOptionsMenu(hasMenu); }

    public void d(boolean retain) { setRetainInstance(retain); }

    // Framework callbacks hand on to the short names; the short names' defaults are the framework's.
    @Override
    public void onCreate(Bundle savedInstanceState) { a(savedInstanceState); }

    public void a(Bundle savedInstanceState) { super.onCreate(savedInstanceState); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) { a(activity); }

    public void a(Activity activity) { super.onAttach(activity); }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) { d(savedInstanceState); }

    public void d(Bundle savedInstanceState) { super.onActivityCreated(savedInstanceState); }

    @Override
    public void onSaveInstanceState(Bundle outState) { e(outState); }

    public void e(Bundle outState) { super.onSaveInstanceState(outState); }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { a(requestCode, resultCode, data); }

    public void a(int requestCode, int resultCode, Intent data) { super.onActivityResult(requestCode, resultCode, data); }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { a(menu, inflater); }

    public void a(Menu menu, MenuInflater inflater) { super.onCreateOptionsMenu(menu, inflater); }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { return a(item); }

    public boolean a(MenuItem item) { return super.onOptionsItemSelected(item); }

    @Override
    public void onResume() { u(); }

    public void u() { super.onResume(); }

    @Override
    public void onPause() { v(); }

    public void v() { super.onPause(); }

    @Override
    public void onStop() { w(); }

    public void w() { super.onStop(); }

    @Override
    public void onDestroy() { c(); }

    public void c() { super.onDestroy(); }
}
