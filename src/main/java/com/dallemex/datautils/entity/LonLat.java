/*
 * Holds one coordinate sample as longitude, latitude and timestamp strings, and xml() turns it
 * into an XY fragment. StatusInfo.xml places one such fragment per sample inside its Coordinates
 * element.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

public class LonLat implements IMerge {
	private String mLon;
	private String mLat;
	private String mDatetime;

	/**
	 * Starts both coordinates at the text "0.0" but leaves the timestamp null, so xml() writes an
	 * empty datetime element for a sample built this way.
	 */
	public LonLat() {
		this.mLon = "0.0";
		this.mLat = "0.0";
	}

	public LonLat(String mLon, String mLat, String mDatetime) {
		this.mLon = mLon;
		this.mLat = mLat;
		this.mDatetime = mDatetime;
	}

	public String getmLon() {
		return mLon;
	}
	public void setmLon(String mLon) {
		this.mLon = mLon;
	}
	public String getmLat() {
		return mLat;
	}
	public void setmLat(String mLat) {
		this.mLat = mLat;
	}
	public String getmDatetime() {
		return mDatetime;
	}
	public void setmDatetime(String mDatetime) {
		this.mDatetime = mDatetime;
	}

	@Override
	public LonLat clone() throws CloneNotSupportedException {
		return new LonLat(mLon, mLat, mDatetime);
	}

	@Override
	public String xml() {
		// Each field becomes one child element, written unchanged. A null field gives an empty
		// pair of tags, such as <lat></lat>, rather than the text "null", so the output always has
		// exactly three children.
		StringBuilder xmlBuilder = new StringBuilder();
		xmlBuilder.append("<XY>\n");
		if (mLon != null) {
			xmlBuilder.append("<lon>").append(mLon).append("</lon>\n");
		} else {
			xmlBuilder.append("<lon>").append("</lon>\n");
		}
		if (mLat != null) {
			xmlBuilder.append("<lat>").append(mLat).append("</lat>\n");
		} else {
			xmlBuilder.append("<lat>").append("</lat>\n");
		}
		if (mDatetime != null) {
			xmlBuilder.append("<datetime>").append(mDatetime).append("</datetime>\n");
		} else {
			xmlBuilder.append("<datetime>").append("</datetime>\n");
		}
		xmlBuilder.append("</XY>\n");
		return xmlBuilder.toString();
	}
}
