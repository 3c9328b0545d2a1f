package com.dallemex.datautils.entity;

/**
 * 字典项: value为上报的编码, name为显示的名称 (value_name.json: {"value":"1","name":"日报"})
 */
public class Values {
    private String value;
    private String name;
    private boolean check;

    public Values(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
