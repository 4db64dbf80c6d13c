/*
 * Holds one line item of a material record: stock id, give, num, amount, status, unit price, title
 * and unit. Material reads num and price to build its total and joins titles for its summary text.
 * The JSON constructor reads every field by key through SafeJson, and copy duplicates the item
 * field by field so a record's copy can change items without touching the source.
 */
package com.ixravel.logic.model.material;

import com.ixravel.commons.SafeJson;

import java.io.Serializable;

import org.json.JSONObject;

public class MaterialInfo implements Serializable {

    private int stock_id;
    private int give;
    private int num;
    private int amount;
    private int status;
    private double price;
    private String title;
    private String unit;

    public MaterialInfo() {
    }

    public MaterialInfo(JSONObject json) {
        stock_id = SafeJson.optIntOrZero(json, "stock_id");
        give = SafeJson.optIntOrZero(json, "give");
        num = SafeJson.optIntOrZero(json, "num");
        amount = SafeJson.optIntOrZero(json, "amount");
        status = SafeJson.optIntOrZero(json, "status");
        price = SafeJson.optDouble(json, "price");
        title = SafeJson.optStringOrEmpty(json, "title");
        unit = SafeJson.optStringOrEmpty(json, "unit");
    }

    /**
     * Sets only title and num; the other numeric fields stay 0 and unit stays null.
     */
    public MaterialInfo(String title, int num) {
        this.title = title;
        this.num = num;
    }

    /**
     * Lists all eight fields by hand, so a field added to the class must also be added here or
     * copies will lose it.
     */
    public MaterialInfo copy() {
        MaterialInfo target = new MaterialInfo();
        target.stock_id = this.stock_id;
        target.title = this.title;
        target.unit = this.unit;
        target.give = this.give;
        target.num = this.num;
        target.price = this.price;
        target.amount = this.amount;
        target.status = this.status;
        return target;
    }

    public int getStock_id() {
        return stock_id;
    }

    public void setStock_id(int stock_id) {
        this.stock_id = stock_id;
    }

    public int getGive() {
        return give;
    }

    public void setGive(int give) {
        this.give = give;
    }

    /**
     * Multiplied by price in Material.getTotalPrice, so num 3 at price 2.5 adds 7.5 to the total.
     */
    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }


    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
