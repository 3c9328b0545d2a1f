/*
 * Builds a "VersionUpdate" XML request from a keeper serial and a JSON object carrying version
 * data, writing an empty element when either is null.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

import org.json.JSONObject;

public class VersionUpdate implements IMerge{

    private String mKeeperSN;
    private JSONObject mJSONObject;

    public VersionUpdate()
    {

    }

    public VersionUpdate(String keeperSN, JSONObject jo)
    {
        mKeeperSN = keeperSN;
        mJSONObject = jo;
    }

    public String getmKeeperSN()
    {
        return mKeeperSN;
    }

    public void setmKeeperSN(String keeperSN)
    {
        mKeeperSN = keeperSN;
    }

    public JSONObject getmJSONObject() {
        return mJSONObject;
    }

    public void setmJSONObject(JSONObject mJSONObject) {
        this.mJSONObject = mJSONObject;
    }

    @Override
    public String xml(){
        StringBuilder sb = new StringBuilder();

        sb.append("<Req type=\"VersionUpdate\">\n");

        if (mKeeperSN != null)
        {
            sb.append("<KeeperSN>").append(mKeeperSN).append("</KeeperSN>\n");
        }
        else
        {
            sb.append("<KeeperSN></KeeperSN>\n");
        }

        if (mJSONObject != null) {
            // Appending the JSONObject inserts its toString() text unescaped, e.g. {"app":"3"}
            // appears literally inside the VersionCode element.
            sb.append("<VersionCode>").append(mJSONObject).append("</VersionCode>\n");
        } else {
            sb.append("<VersionCode></VersionCode>\n");
        }


        sb.append("</Req>\n");
        return sb.toString();
    }
}
