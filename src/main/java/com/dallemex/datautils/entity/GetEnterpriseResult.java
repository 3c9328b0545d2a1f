/*
 * Maps a Res response root through Simple XML. strict=false lets unknown elements pass, and an
 * absent Result element leaves mEnterprise null.
 */
package com.dallemex.datautils.entity;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Res", strict = false)
public class GetEnterpriseResult {
    @Element(name = "Result", required = false)
    private Enterprise mEnterprise;

    public Enterprise getEnterprise() {
        return mEnterprise;
    }

    public void setEnterprise(Enterprise enterprise) {
        mEnterprise = enterprise;
    }
}
