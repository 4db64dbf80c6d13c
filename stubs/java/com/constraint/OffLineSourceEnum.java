// Stand-in for the SingSound speech SDK: OffLineSourceEnum, a set of offline resources; no caller names a value.
package com.constraint;

public enum OffLineSourceEnum {
}
