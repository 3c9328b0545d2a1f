/*
 * Holds one named point as six strings: S_KEEPERSN, name, address, two coordinates and extra
 * information. It has a getter and setter for each field and no logic.
 */
package com.dallemex.dataprovider.entity;

/**
 * 感兴趣点设置
 * 
 */
public class CM_Interest {

    private String _keeperSN;
    private String _name;
    private String _address;
    /**
     * The coordinates are strings, so any conversion to numbers is left to the caller; nothing
     * here checks their format.
     */
    private String _coordX;
    private String _coordY;
    private String _extendedInfo;

    public CM_Interest() {
    }

    /**
     * Copies the six values in order. coordX comes before coordY, and since both are strings,
     * swapping them still compiles.
     */
    public CM_Interest(String keeperSN, String name, String address, String coordX, String coordY, String extendedInfo) {
        this._keeperSN = keeperSN;
        this._name = name;
        this._address = address;
        this._coordX = coordX;
        this._coordY = coordY;
        this._extendedInfo = extendedInfo;
    }
    
    public String get_keeperSN() {
        return _keeperSN;
    }

    public void set_keeperSN(String _keeperSN) {
        this._keeperSN = _keeperSN;
    }

    public String get_name() {
        return _name;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public String get_address() {
        return _address;
    }

    public void set_address(String _address) {
        this._address = _address;
    }

    public String get_coordX() {
        return _coordX;
    }

    public void set_coordX(String _coordX) {
        this._coordX = _coordX;
    }

    public String get_coordY() {
        return _coordY;
    }

    public void set_coordY(String _coordY) {
        this._coordY = _coordY;
    }

    public String get_extendedInfo() {
        return _extendedInfo;
    }

    public void set_extendedInfo(String values) {
        this._extendedInfo = values;
    }

}
