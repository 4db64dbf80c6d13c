/*
 * Performs one boolean check on demand, taking no input.
 */
package com.ixravel.core.function;

/**
 * 一个检查器，用于做一次检查
 *
 */
public interface Checker {
    boolean check();
}
