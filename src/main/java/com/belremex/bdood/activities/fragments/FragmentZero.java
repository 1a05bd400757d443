/*
 * Fragment that only inflates R.layout.fragment_zero, with no state or logic of its own.
 */
package com.belremex.bdood.activities.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.com.pakcharkh.bdood.R;

public class FragmentZero extends Fragment  {


    public FragmentZero() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_zero, container, false);

    }

}
