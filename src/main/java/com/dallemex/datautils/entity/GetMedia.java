/*
 * Builds the GetMediaGzip request XML with KeeperSN followed by MediaFile, each escaped when
 * present and written empty when null, all on one line with no trailing newline.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

public class GetMedia implements IMerge {
    private String mKeeperSN;
    private String mMediaFile;

    public String getMediaFile() {
        return mMediaFile;
    }

    public void setMediaFile(String mediaFile) {
        this.mMediaFile = mediaFile;
    }

    public String getKeeperSN() {
        return mKeeperSN;
    }

    public void setKeeperSN(String keeperSN) {
        this.mKeeperSN = keeperSN;
    }

    @Override
    public String xml() {
        StringBuilder builder = new StringBuilder();
        // The appended empty string adds nothing to the output.
        builder.append("<Req type=\"GetMediaGzip\">")
                .append("");
        // For example, keeper "K1" with a null file gives
        // <KeeperSN>K1</KeeperSN><MediaFile></MediaFile>.
        if (mKeeperSN != null) {
            builder.append("<KeeperSN>").append(escapeXml(mKeeperSN)).append("</KeeperSN>");
        } else {
            builder.append("<KeeperSN>").append("</KeeperSN>");
        }
        if (mMediaFile != null) {
            builder.append("<MediaFile>").append(escapeXml(mMediaFile)).append("</MediaFile>");
        } else {
            builder.append("<MediaFile>").append("</MediaFile>");
        }
        builder.append("</Req>");
        return builder.toString();
    }

    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        // Ampersand goes first so the entities produced afterwards are not escaped twice; a null
        // value returns null, though xml() passes only non-null values.
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
