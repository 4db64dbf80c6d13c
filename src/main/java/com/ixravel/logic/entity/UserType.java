/*
 * Enumerates user roles and maps a text value onto one of them by name.
 */
package com.ixravel.logic.entity;

import static com.ixravel.commons.StringUtils.equalsIgnoreCaseNullSafe;

public enum UserType{
    ADMIN,MANAGER,SPEAKABLE,COMMON;

    /**
     * Matching ignores case, and unmatched input falls back to COMMON instead of failing. For
     * example, "manager" gives MANAGER and "guest" gives COMMON.
     */
    public static UserType from(String type){
        UserType[] userTypes = UserType.values();
        for(UserType ut : userTypes){
            if(equalsIgnoreCaseNullSafe(ut.name(),type)){
                return ut;
            }
        }
        return COMMON;
    }

    @Override
    public String toString() {
        return name();
    }
}
