/*
 * Loads value_name.json into a Dictionary with Gson, using the shared user-then-default file
 * lookup.
 */
package com.dallemex.citymanager.helper;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.dallemex.datautils.entity.Dictionary;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 从配置文件value_name.json加载字典
 */

public class ValueConfigHelper extends FileHelper<Dictionary> {

    public ValueConfigHelper(String username) {
        super(username);
    }

    @Override
    public Dictionary parse(File f) {
        Dictionary obj = null;
        // try-with-resources closes the reader; an IOException, including a missing file, only
        // logs and leaves obj null, so isNotLoaded() then reports true.
        try (JsonReader reader = new JsonReader(new FileReader(f))) {
            obj = new Gson().fromJson(reader, Dictionary.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public String getFileName() {
        return "value_name.json";
    }
}
