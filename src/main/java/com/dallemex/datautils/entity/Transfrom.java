/*
 * Holds a longitude and latitude pair and renders it as a Transform request with one lon and one
 * lat element. Each coordinate is a boxed Double so it can stay unset, and xml() then writes an
 * empty element rather than leaving the element out. The numbers are appended in Double's own
 * string form, with no escaping.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;
import com.dallemex.datautils.IResult;

/**
 * 坐标转换请求的实体类
 *
 */
public class Transfrom implements IMerge, IResult {
    private Double mLon; //经度
    private Double mLat; //纬度

    public Transfrom() {
    }

    public Transfrom(Double mLon, Double mLat) {
        super();
        this.mLon = mLon;
        this.mLat = mLat;
    }


    public Double getmLon() {
        return mLon;
    }

    public void setmLon(Double mLon) {
        this.mLon = mLon;
    }

    public Double getmLat() {
        return mLat;
    }

    public void setmLat(Double mLat) {
        this.mLat = mLat;
    }

    @Override
    public String xml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<Req type=\"Transform\">\n");


        // A set value prints through Double.toString, so 116.4 gives <lon>116.4</lon>, while a
        // value as small as 0.0001 would print as 1.0E-4.
        if (mLon != null) {
            sb.append("<lon>");
            sb.append(mLon);
            sb.append("</lon>\n");
        } else {
            sb.append("<lon></lon>\n");
        }

        if (mLat != null) {
            sb.append("<lat>");
            sb.append(mLat);
            sb.append("</lat>\n");
        } else {
            sb.append("<lat></lat>\n");
        }


        sb.append("</Req>\n");
        return sb.toString();
    }
}
