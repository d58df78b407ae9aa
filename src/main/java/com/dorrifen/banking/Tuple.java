package com.dorrifen.banking;

/**
 * A mutable pair of two values. Either value may be null.
 *
 * @param <F> type of the first value
 * @param <S> type of the second value
 */
public class Tuple<F, S> {

    private F first;
    private S second;

    public Tuple() {
    }

    public Tuple(F first, S second) {
        this.first = first;
        this.second = second;
    }

    public F getFirst() {
        return first;
    }

    public void setFirst(F first) {
        this.first = first;
    }

    public S getSecond() {
        return second;
    }

    public void setSecond(S second) {
        this.second = second;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
