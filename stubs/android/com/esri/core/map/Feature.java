package com.esri.core.map;

/**
 * Stand-in for the ArcGIS Runtime SDK for Android's com.esri.core.map.Feature (the SDK is not served
 * by any registry). Only the member map/PartData and map/window/PartAdapter use: an attribute read
 * by field name.
 */
public interface Feature {

    Object getAttributeValue(String attributeName);
}
