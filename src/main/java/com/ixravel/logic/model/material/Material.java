/*
 * Holds one material record built from a JSON object, including a list of MaterialInfo line items,
 * and derives display text and totals from those items. The JSON constructor reads each scalar
 * field by key through SafeJson and wraps every element of the "materials" array in a
 * MaterialInfo. The copy method duplicates the record and each item. String getters turn null into
 * "", and getMaterials turns a null list into a new empty list, so copy, getMatInfo and
 * getTotalPrice can loop without null checks.
 */
package com.ixravel.logic.model.material;

import com.ixravel.CommonUtils;
import com.ixravel.commons.SafeJson;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Material implements Serializable {

    private String sn;
    private String truename;
    private String avatar;
    private int status;
    private String remark;
    private String createtime;
    private ArrayList<MaterialInfo> materials;
    private String auditor; // 审核人
    private String auditor_reply; // 描述
    private int type;
    private double price;

    public Material() {
    }

    public Material(JSONObject json) {
        status = SafeJson.optIntOrZero(json, "status");
        type = SafeJson.optIntOrZero(json, "type");
        price = SafeJson.optDouble(json, "price");
        sn = SafeJson.optStringOrEmpty(json, "sn");
        truename = SafeJson.optStringOrEmpty(json, "truename");
        avatar = SafeJson.optStringOrEmpty(json, "avatar");
        remark = SafeJson.optStringOrEmpty(json, "remark");
        createtime = SafeJson.optStringOrEmpty(json, "createtime");
        auditor = SafeJson.optStringOrEmpty(json, "auditor");
        auditor_reply = SafeJson.optStringOrEmpty(json, "auditor_reply");
        // Items are added in array order, so the list keeps the order the JSON gave them.
        JSONArray materialArray = SafeJson.optJsonArray(json, "materials");
        ArrayList<MaterialInfo> mList = new ArrayList<>();
        for (int i = 0; i < materialArray.length(); i++) {
            JSONObject mJsn = SafeJson.optJsonObject(materialArray, i);
            mList.add(new MaterialInfo(mJsn));
        }
        materials = mList;

    }

    /**
     * Strings and primitives are shared as-is, but the item list is rebuilt from item copies, so
     * editing the copy's items leaves this record's items unchanged; a null source list becomes an
     * empty list in the copy.
     */
    public Material copy() {
        Material target = new Material();
        target.sn = this.sn;
        target.truename = this.truename;
        target.avatar = this.avatar;
        target.status = this.status;
        target.remark = this.remark;
        target.createtime = this.createtime;
        target.auditor = this.auditor;
        target.auditor_reply = this.auditor_reply;
        target.type = this.type;
        target.price = this.price;
        target.materials = new ArrayList<>();
        for (MaterialInfo mat : getMaterials()) {
            target.materials.add(mat.copy());
        }
        return target;
    }

    /**
     * Joins item titles with "、" and then drops the trailing separator: titles "A" and "B" give
     * "A、B、", which is cut to "A、B"; with no items the result is "".
     */
    public String getMatInfo() {
        StringBuilder sb = new StringBuilder();
        for (MaterialInfo material : getMaterials()) {
            sb.append(material.getTitle()).append("、");
        }
        if (sb.length() > 0) {
            return sb.substring(0, sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Sums num times price over the items and ignores this record's own price field: items (num 2,
     * price 3.5) and (num 1, price 4.0) give 7.0 + 4.0 = 11.0.
     */
    public double getTotalPrice() {
        double totalPrice = 0.00;
        for (MaterialInfo material : getMaterials()) {
            totalPrice += material.getNum() * material.getPrice();
        }
        return totalPrice;
    }

    public String getSn() {
        return sn == null ? "" : sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getTruename() {
        return truename == null ? "" : truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public String getAvatar() {
        return avatar == null ? "" : avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRemark() {
        return remark == null ? "" : remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreatetime() {
        return createtime == null ? "" : createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    /**
     * The empty list returned for a null field is not stored, so items added to it are lost.
     */
    public ArrayList<MaterialInfo> getMaterials() {
        return materials == null ? new ArrayList<MaterialInfo>() : materials;
    }

    public void setMaterials(ArrayList<MaterialInfo> materials) {
        this.materials = materials;
    }

    /**
     * Reads the raw createtime field as seconds and multiplies by 1000 to get milliseconds for
     * formatting; a createtime of "60" is passed on as 60000.
     */
    public String getCreateDate() {
        long time = CommonUtils.parseLong(createtime);
        return CommonUtils.formatDateTime(time * 1000);
    }


    public String getAuditor() {
        return auditor == null ? ""
                : auditor;
    }

    public void setAuditor(String auditor) {
        this.auditor = auditor;
    }

    /**
     * This accessor pair and getAuditor_reply/setAuditor_reply use the same field; this getter
     * maps null to "", while getAuditor_reply returns the raw value, which can be null.
     */
    public String getAuditorReply() {
        return auditor_reply == null ? ""
                : auditor_reply;
    }

    public void setAuditorReply(String auditor_reply) {
        this.auditor_reply = auditor_reply;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAuditor_reply() {
        return auditor_reply;
    }

    public void setAuditor_reply(String auditor_reply) {
        this.auditor_reply = auditor_reply;
    }


    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
