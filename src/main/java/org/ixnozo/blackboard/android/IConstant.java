package org.ixnozo.blackboard.android;

/**
 * Empty interface with no constants; MainApplication implements it.
 */
public interface IConstant {

}
