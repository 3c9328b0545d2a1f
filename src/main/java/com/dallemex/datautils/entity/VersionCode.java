/*
 * Implements IMerge with an xml() that returns null instead of request markup.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

import org.json.JSONArray;

public class VersionCode implements IMerge {

    private JSONArray jsonArray;


    @Override
    public String xml() {
        return null;
    }
}
