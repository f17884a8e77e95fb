package com.zalbeno.prm.go.ui;

/**
 * The location tab of the providers screens: the locations list of FragmentLocationList, whose
 * arguments ("prm_locations", "prm_object") are set on it before it is shown.
 */
public class FragmentProviderLocation extends FragmentLocationList {

    public static FragmentProviderLocation newInstance() {
        return new FragmentProviderLocation();
    }
}
