package org.ixnozo.blackboard.android.callback;

/**
 * Two-argument test that may throw a checked exception.
 */
public interface ThrowingBiPredicate<T, R> {

    /**
     * Test the given input value (T, R) and return a boolean.
     * @param t1 the first value
     * @param t2 the second value
     * @return true or false depending on the test result
     * @throws Exception if the implementation wishes to throw a checked exception
     */
    boolean test(T t1, R t2) throws Exception;
}
