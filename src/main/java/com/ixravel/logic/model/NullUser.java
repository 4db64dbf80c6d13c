/*
 * A User whose isNullable returns true. Its private constructor means only the shared singleton
 * instance is created by this class.
 */
package com.ixravel.logic.model;

public class NullUser extends User{
    private NullUser() {
    }
    public static NullUser singleton = new NullUser();

    @Override
    public boolean isNullable() {
        return true;
    }
}
