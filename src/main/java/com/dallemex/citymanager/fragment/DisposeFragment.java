/*
 * Requires each concrete subclass fragment to supply its upload text.
 */
package com.dallemex.citymanager.fragment;

public abstract class DisposeFragment extends ParentFragment {
    public abstract String getUploadText();
}
