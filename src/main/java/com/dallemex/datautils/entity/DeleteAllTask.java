/*
 * Carries the keeperSn value fixed at construction and an adjustable filter. xml() returns null,
 * and ServerData's posting methods return early on a null document, so no request is built from
 * it.
 */
package com.dallemex.datautils.entity;

import com.dallemex.datautils.IMerge;

public class DeleteAllTask implements IMerge {
    private int filter;
    private String keeperSn;

    public int getFilter() {
        return filter;
    }

    public void setFilter(int filter) {
        this.filter = filter;
    }

    public String getKeeperSn() {
        return keeperSn;
    }

    public DeleteAllTask(String keeperSn) {
        this.keeperSn = keeperSn;
    }

    @Override
    public String xml() {
        return null;
    }
}
