package org.ixnozo.blackboard.android.callback;

/**
 * Interface analogous to {@link java.util.function.Predicate} but whose
 * {@code test()} method may throw a checked exception.
 */
public interface ThrowingPredicate<T> {

    /**
     * Test the given input value and return a boolean.
     * @param t  the value
     * @return true or false depending on the test result
     * @throws Exception if the implementation wishes to throw a checked exception
     */
    boolean test(T t) throws Exception;
}
