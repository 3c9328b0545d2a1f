/*
 * Pairs a map Feature with an activated flag that the part list uses to mark which row is
 * selected.
 */
package com.dallemex.citymanager.map;

import com.esri.core.map.Feature;

public class PartData {
    private Feature feature;
    /**
     * PartAdapter toggles this flag on taps and reads it when binding a row.
     */
    private boolean activated;

    public PartData(Feature feature) {
        this.feature = feature;
        this.activated = false;
    }

    public PartData(Feature feature, boolean activated) {
        this.feature = feature;
        this.activated = activated;
    }

    public Feature getFeature() {
        return feature;
    }

    public void setFeature(Feature feature) {
        this.feature = feature;
    }

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }
}
