/*
 * Collects coordinate samples for one mKeeperSN and writes them out as a Req element whose type
 * attribute is Status. Each LonLat's XY fragment appears inside Coordinates in list order; for
 * example, two samples give <Coordinates> followed by two XY blocks and then </Coordinates>.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

import java.util.ArrayList;
import java.util.List;

public class StatusInfo implements IMerge {
	private String mKeeperSN;
	private List<LonLat> mLonLatList;

	public StatusInfo() {
		// The list is created here and never replaced, because the setter refills it in place. A
		// list obtained from getmLonLatList therefore stays live.
		this.mLonLatList = new ArrayList<LonLat>();
	}

	public String getmKeeperSN() {
		return mKeeperSN;
	}

	public void setmKeeperSN(String mKeeperSN) {
		this.mKeeperSN = mKeeperSN;
	}

	public List<LonLat> getmLonLatList() {
		return mLonLatList;
	}

	/**
	 * Clears the owned list and then copies in the given entries, so later changes to the caller's
	 * list do not appear here. A null argument throws in the loop after the list has already been
	 * cleared.
	 */
	public void setmLonLatList(List<LonLat> mLonLatList) {
		this.mLonLatList.clear();
		for (LonLat lonLat : mLonLatList) {
			this.mLonLatList.add(lonLat);
		}
	}

	@Override
	public String xml() {
		StringBuilder xmlBuilder = new StringBuilder();

		xmlBuilder.append("<Req type=\"Status\">\n");
		if (mKeeperSN != null) {
			xmlBuilder.append("<KeeperSN>").append(mKeeperSN).append("</KeeperSN>\n");
		} else {
			xmlBuilder.append("<KeeperSN>").append("</KeeperSN>\n");
		}
		xmlBuilder.append("<Coordinates>\n");
		if (mLonLatList != null) {
			for (LonLat lonLat : mLonLatList) {
				xmlBuilder.append(lonLat.xml());
			}
		}
		xmlBuilder.append("</Coordinates>\n");
		xmlBuilder.append("</Req>\n");

		return xmlBuilder.toString();
	}
}
