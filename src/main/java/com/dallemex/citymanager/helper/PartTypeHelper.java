/*
 * Reads part_type.json, a JSON array of objects, into a map from each object's "name" to its "id".
 * Other fields are skipped.
 */
package com.dallemex.citymanager.helper;

import android.util.JsonReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PartTypeHelper extends FileHelper<Map<String, String>> {

    public PartTypeHelper(String username) {
        super(username);
    }

    @Override
    public Map<String, String> parse(File f) {
        // Created before reading starts and always returned, so a missing or unreadable file gives
        // an empty or partial map rather than null.
        Map<String, String> partTypES = new HashMap<>();
        JsonReader reader = null;
        String key, id, name;
        try {
            reader = new JsonReader(new FileReader(f));
            reader.beginArray();
            while (reader.hasNext()) {
                reader.beginObject();
                // Reset for each object, so a missing "id" or "name" becomes an empty string
                // instead of carrying over from the previous object.
                id = name = "";
                while (reader.hasNext()) {
                    key = reader.nextName();
                    if (key.equals("id")){
                        id = reader.nextString();
                    } else if (key.equals("name")){
                        name = reader.nextString();
                    } else {
                        reader.skipValue();
                    }
                }
                // Keyed by name: if two objects share a name, the later id replaces the earlier
                // one, and objects with no name all collapse under the key "".
                partTypES.put(name, id);
                reader.endObject();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return partTypES;
    }

    @Override
    public String getFileName() {
        return "part_type.json";
    }
}
