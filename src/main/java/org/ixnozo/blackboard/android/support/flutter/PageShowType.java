/*
 * Three values naming the ways a Flutter page can be shown.
 */
package org.ixnozo.blackboard.android.support.flutter;

public enum PageShowType {

    push,

    present,

    pageSheet

}
