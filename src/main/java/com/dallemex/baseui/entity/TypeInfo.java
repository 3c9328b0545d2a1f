/*
 * Holds one category entry, read from XML attributes or rebuilt from a Parcel, with optional child
 * entries. Its unique key is infoId followed by id, the same concatenation make produces from two
 * level strings, and CityType indexes entries by that key. Equality and hashing use only infoId,
 * id and name, so verify, hide and children do not affect matching in collections. Parcel writing
 * and reading must keep the same field order for the entry and, recursively, for its children.
 */
package com.dallemex.baseui.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 类型
 */
public class TypeInfo implements Parcelable {

    private String infoId;
    private String id;
    private String name;
    private boolean verify;
    private List<TypeInfo> mChild;
    private String hide;

    public static final Parcelable.Creator<TypeInfo> CREATOR = new Parcelable.Creator<TypeInfo>() {
        @Override
        public TypeInfo createFromParcel(Parcel parcel) {// 实现从Parcel容器中读取传递数据值，封装成Parcelable对象返回逻辑层
            return new TypeInfo(parcel);
        }

        @Override
        public TypeInfo[] newArray(int i) {// 定义一个空数组，长度由客户端反序列化该接口的时候指定
            return new TypeInfo[i];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them. verify travels as an int where
     * 1 means true, and children are rebuilt recursively through CREATOR.
     */
    protected TypeInfo(Parcel in) {
        infoId = in.readString();
        id = in.readString();
        name = in.readString();
        verify = in.readInt() == 1;
        hide = in.readString();
        mChild = in.createTypedArrayList(CREATOR);
    }

    /**
     * Reads attributes ID, N, HS and HIDE from the parser's current tag. verify is true only when
     * HS is exactly "1", so a missing HS gives false, and absent attributes leave id, name or hide
     * null.
     */
    public static TypeInfo create(String infoID, XmlPullParser xmlPullParser){
        String id = xmlPullParser.getAttributeValue(null, "ID");
        String name= xmlPullParser.getAttributeValue(null, "N");
        String verifyStr = xmlPullParser.getAttributeValue(null, "HS");
        String hide = xmlPullParser.getAttributeValue(null, "HIDE");
        boolean verify = false;
        if (verifyStr != null) {
            verify = verifyStr.equals("1");
        }
        return new TypeInfo(infoID, id, name, verify, hide);
    }

    /**
     * Reads the same attributes except HS; infoId is set to the empty string and verify to false.
     */
    public static TypeInfo create(XmlPullParser xmlPullParser){
        String id = xmlPullParser.getAttributeValue(null, "ID");
        String name= xmlPullParser.getAttributeValue(null, "N");
        String hide = xmlPullParser.getAttributeValue(null, "HIDE");
        return new TypeInfo("", id, name, false, hide);
    }

    public static String make(String level1, String level2) {
        return level1 + level2;
    }

    /**
     * 构建一个类型
     *
     * @param infoID    类型ID
     * @param id        码
     * @param name      名称
     * @param verify    是否验证
     * @param hide      是否隐藏
     */
    public TypeInfo(String infoID, String id, String name, boolean verify, String hide) {
        super();
        this.infoId = infoID;
        this.id = id;
        this.name = name;
        this.verify = verify;
        this.hide = hide;
        // Children start empty so add and getChildString work on a fresh entry.
        mChild = new ArrayList<TypeInfo>();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        // Empty or null names display as the placeholder; toString, by contrast, returns the raw
        // name.
        if(TextUtils.isEmpty(name)){
            return "未知";
        }
        return name;
    }

    public String getInfoId() {
        return infoId;
    }

    public void add(TypeInfo typeInfo) {
        mChild.add(typeInfo);
    }

    public List<TypeInfo> getChild() {
        return mChild;
    }

    public boolean hasChild(){
        return mChild != null && mChild.size() > 0;
    }

    public boolean isVerify() {
        return verify;
    }

    public void setVerify(boolean verify) {
        this.verify = verify;
    }

    public String getHide() {
        return hide;
    }

    public void setHide(String hide) {
        this.hide = hide;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * 获取唯一ID(infoId + id)
     * @return 唯一ID
     */
    public String getUnique(){
        // Java concatenation turns a null part into "null", so an entry with null infoId gets a
        // key starting with that text.
        return infoId + id;
    }

    /**
     * Joins child ids with commas and drops the trailing comma, e.g. children "01" and "02" give
     * "01,02". With no children the result is an empty string.
     */
    public String getChildString(){
        String idString = "";
        for(TypeInfo typeInfo : mChild){
            idString += typeInfo.getId() + ",";
        }
        if (idString.endsWith(",")){
            idString = idString.substring(0, idString.length() - 1);
        }
        return idString;
    }

    @Override
    public boolean equals(Object obj){
        if (this == obj) { //判断是不是同一个对象
            return true;
        }
        if (obj == null) { //非空判断
            return false;
        }
        if (getClass() != obj.getClass()) { //判断类型是否相等
            return false;
        }
        TypeInfo other = (TypeInfo) obj;
        if (infoId == null) {
            if (other.getInfoId() != null){
                return false;
            }
        } else if (!infoId.equals(other.getInfoId())){
            return false;
        }
        if (id == null) {
            if (other.getId() != null){
                return false;
            }
        } else if (!id.equals(other.getId())){
            return false;
        }
        if (name == null) {
            if (other.name != null){
                return false;
            }
        } else if (!name.equals(other.name)){
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal entries always hash alike.
        int result = infoId == null ? 0 : infoId.hashCode();
        result = 31 * result + (id == null ? 0 : id.hashCode());
        result = 31 * result + (name == null ? 0 : name.hashCode());
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {// 将类的数据写入外部提供的Parcel中
        dest.writeString(infoId);
        dest.writeString(id);
        dest.writeString(name);
        // Must stay in step with the read order in the Parcel constructor.
        dest.writeInt(verify ? 1 : 0);
        dest.writeString(hide);
        dest.writeTypedList(mChild);
    }
}
