/*
 * Holds a single verified flag and converts it to and from JSON text using the org.json library.
 * toString produces the text, and fromString parses it back into an object.
 */
package com.dallemex.datautils.entity;

import org.json.JSONObject;

public class TaskExtendedInfo {
    private boolean isVerified;

    public TaskExtendedInfo() {
        isVerified = false;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public void setVerified(boolean verified) {
        isVerified = verified;
    }


    /**
     * For a fresh object this builds {"isVerified":false}. An exception from put is printed, and
     * the object is still returned.
     */
    private JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("isVerified", isVerified);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return json;
    }

    @Override
    public String toString() {
        // Stays an empty string if serialising throws, so callers never receive null from this
        // method.
        String str = "";
        try {
            str = toJSON().toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return str;
    }

    /**
     * A missing or non-boolean isVerified value yields false through optBoolean, and a null json
     * yields a default object.
     */
    private static TaskExtendedInfo fromJSON(JSONObject json) {
        TaskExtendedInfo taskExtendedInfo = new TaskExtendedInfo();

        if (json != null) {
            taskExtendedInfo.setVerified(json.optBoolean("isVerified"));
        }

        return taskExtendedInfo;
    }

    /**
     * Returns null rather than a default object when the text cannot be parsed, because the
     * exception is caught and printed. For example, fromString("{\"isVerified\":true}") gives an
     * object whose isVerified() returns true.
     */
    public static TaskExtendedInfo fromString(String taskExtendedInfo){
        TaskExtendedInfo taskExtendedInfoObject = null;
        try {
            JSONObject json = new JSONObject(taskExtendedInfo);
            taskExtendedInfoObject = fromJSON(json);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return taskExtendedInfoObject;
    }

}
