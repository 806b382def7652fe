package com.renvato.league.fragment;

import android.support.v4.app.Fragment;

/**
 * Adds nothing beyond the support Fragment; the four tab fragments extend it.
 */
public class BaseFragment extends Fragment {
}
