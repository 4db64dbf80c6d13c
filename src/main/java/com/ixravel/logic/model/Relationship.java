/*
 * Family relationships, each with an uppercase value and a Chinese display label; from accepts
 * either form and falls back to OTHER.
 */
package com.ixravel.logic.model;

import com.ixravel.commons.StringUtils;

import java.io.Serializable;

public enum Relationship implements Serializable {
    FATHER("FATHER", "爸爸"),
    MOTHER("MOTHER", "妈妈"),
    GRANDFATHER("GRANDFATHER", "爷爷"),
    GRANDMOTHER("GRANDMOTHER", "奶奶"),
    MATERNALGRANDFATHER("MATERNALGRANDFATHER", "外公"),
    MATERNALGRANDMOTHER("MATERNALGRANDMOTHER", "外婆"),
    UNCLE("UNCLE", "叔叔"),
    MOTHER_SISTER("MOTHER_SISTER", "阿姨"),
    UNCLE_BROTHER("UNCLE_BROTHER", "大伯"),
    AUNT("AUNT", "姑姑"),
    MOTHER_BROTHER("MOTHER_BROTHER", "舅舅"),
    SISTER("SISTER", "姐姐"),
    BROTHER("BROTHER", "哥哥"),
    SELF("SELF", "自己"),
    OTHER("OTHER", "家长"),
    ;

    private String desc;
    private String value;

    /**
     * value is the code that toString also returns; desc is the display label.
     */
    Relationship(String value, String desc) {
        this.setValue(value);
        this.setDesc(desc);
    }

    /**
     * For each constant in order, checks the label first and then the value, ignoring case;
     * "mother" maps to MOTHER through its value, and unmatched text such as "cousin" yields OTHER
     * rather than null.
     */
    public static Relationship from(String val) {
        for (Relationship elem : Relationship.values()) {
            if (StringUtils.equalsIgnoreCaseNullSafe(elem.desc, val)
                    || StringUtils.equalsIgnoreCaseNullSafe(elem.value, val)
                    ) {
                return elem;
            }
        }
        return Relationship.OTHER;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Returns value, which equals the constant name for every constant declared here, so string
     * concatenation gives the same text as name().
     */
    @Override
    public String toString() {
        return value;
    }
}
