package com.dallemex.datautils.entity;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * 绑定的企业, GetEnterpriseResult 中 Result 节点的内容
 */
@Root(strict = false)
public class Enterprise {
    @Element(name = "CompanyName", required = false)
    private String mCompanyName;
    @Element(name = "Address", required = false)
    private String mAddress;
    @Element(name = "X", required = false)
    private double mX;// 经度
    @Element(name = "Y", required = false)
    private double mY;// 纬度

    public String getCompanyName() {
        return mCompanyName;
    }

    public String getAddress() {
        return mAddress;
    }

    public double getX() {
        return mX;
    }

    public double getY() {
        return mY;
    }
}
