package com.renvato.league.fragment;

import android.support.v4.app.Fragment;

/**
 * Adds nothing beyond the support Fragment; LeagueFragment extends it.
 */
public class BaseFragment extends Fragment {
}
