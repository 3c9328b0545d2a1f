/*
 * A fragment that adds no members to ParentFragment.
 */
package com.dallemex.citymanager.fragment;

public class WorkRecordFragment extends ParentFragment {
}
