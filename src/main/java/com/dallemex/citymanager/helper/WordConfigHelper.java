/*
 * Loads word.xml rows and maps between a word's content, its numeric value id, and that value's
 * position among the "ProcessingResults" rows.
 */
package com.dallemex.citymanager.helper;

import com.dallemex.datautils.XmlParser;
import com.dallemex.datautils.entity.WordConfigInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WordConfigHelper extends FileHelper<List<WordConfigInfo>> {

    public WordConfigHelper(String username) {
        super(username);
    }

    @Override
    public List<WordConfigInfo> parse(File f) {
        return XmlParser.getWordConfig(f);
    }

    @Override
    public String getFileName() {
        return "word.xml";
    }

    public int getDYvalue(String wContent) {
        List<WordConfigInfo> items = getConfig();
        // If several rows match, the last one's value id wins; no match gives 0. A non-numeric id
        // makes parseInt throw NumberFormatException.
        String wValue = null;
        for (WordConfigInfo info : items) {
            if (info.getmWordContent().equals(wContent)) {
                wValue = info.getmWordValueId();
            }
        }
        return wValue == null ? 0 : Integer.parseInt(wValue);
    }

    public int getDYvaluePosition(int wValue) {
        List<WordConfigInfo> items = getConfig();
        // Only rows named "ProcessingResults" are kept, in order, so the returned index counts
        // within that filtered list.
        List<WordConfigInfo> allObj = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getmWordName().equals("ProcessingResults")) {
                allObj.add(items.get(i));
            }
        }
        // Stays 0 when no row has the value, which cannot be told apart from a match at the first
        // position.
        int wValuePosition = 0;
        for (int i = 0; i < allObj.size(); i++) {
            if (allObj.get(i).getmWordValueId().equals(String.valueOf(wValue))) {
                wValuePosition = i;
            }
        }
        return wValuePosition;
    }
}
