package welvevio.lang;

/**
 * From start to end; the end is part of the range only when endInclusive is set.
 */
public class Range<T> {

    private final T start;
    private final T end;
    private final boolean endInclusive;

    public Range(T start, T end, boolean endInclusive) {
        this.start = start;
        this.end = end;
        this.endInclusive = endInclusive;
    }
}
