package com.tordabex.infocard;

/**
 * The abstract class to create basic Info Card fragment.
 */
public abstract class BaseInfoFragment extends InfoCardFragment {
}
