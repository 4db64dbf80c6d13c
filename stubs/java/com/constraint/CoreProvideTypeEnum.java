// Stand-in for the SingSound speech SDK: CoreProvideTypeEnum, where evaluation runs.
package com.constraint;

public enum CoreProvideTypeEnum {
    CLOUD
}
