package com.dallemex.citymanager.core;

import android.os.Environment;

import com.dallemex.baseui.entity.CityType;
import com.dallemex.datautils.XmlParser;

import java.io.File;

public class CityTypeFactory {
    private static CityType mCityType = null;
    public static CityType getCityType() {
        if (mCityType == null) {
            File sd = Environment.getExternalStorageDirectory();
            File configDir = new File(sd,"sh3h/citymanager/config");
            File file = new File(configDir,"type_config.xml");
            mCityType = XmlParser.getTypeConfigs(file);
        }  
        return mCityType;
    }
}
