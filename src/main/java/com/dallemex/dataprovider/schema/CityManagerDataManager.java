/*
 * Lazily creates one CityManagerDataProvider on the first getDataProvider call and returns that
 * same static instance on every later call.
 */
package com.dallemex.dataprovider.schema;

import com.dallemex.dataprovider.dao.CityManagerDataProvider;

public class CityManagerDataManager {

    private static CityManagerDataProvider _defaultInstance = null;

    public static CityManagerDataProvider getDataProvider()
    {
        if (_defaultInstance == null)
        {
            _defaultInstance = new CityManagerDataProvider();
        }
        return _defaultInstance;
    }
}
