package com.telterel;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments. Every onCreateView (also when the fragment is added again by a
 * replace) sets the fields, inflates getContentView(), calls initViews() and returns the root.
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;
    protected Activity activity;
    protected LayoutInflater inflater;
    /** SharedPreferences "sp", the same file the activities use */
    protected SharedPreferences sp;
    /** root of the inflated layout */
    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getActivity is set here because the fragment is attached while its view is created.
        activity = getActivity();
        context = activity;
        this.inflater = inflater;
        // Read again on each onCreateView; it is the same "sp" file as the activities, so keys are
        // shared with them.
        sp = activity.getSharedPreferences("sp", Context.MODE_PRIVATE);
        // Not attached here; the fragment manager adds the returned view to the container.
        rootView = inflater.inflate(getContentView(), container, false);
        initViews();
        return rootView;
    }

    /**
     * @return the layout of the fragment
     */
    protected abstract int getContentView();

    /**
     * Finds the views and starts the fragment's work; the root view is inflated already.
     */
    protected abstract void initViews();

    /**
     * Looks up a view in the fragment's root view.
     */
    protected View findViewById(int id) {
        // Only valid after onCreateView; before that rootView is null and this throws.
        return rootView.findViewById(id);
    }
}
