/*
 * Maps a value of one of five types to a value of the same type, with one overload per type.
 * IdentityMapper returns every input unchanged, so a subclass can override only the overloads it
 * needs.
 */
package com.ixravel.core;

/**
 * 值映射器接口
 */
public interface ValueMapper {

    float map(float source);

    int map(int source);

    long map(long source);

    String map(String source);

    boolean map(boolean source);

    class IdentityMapper implements ValueMapper {

        @Override
        public float map(float source) {
            return source;
        }

        @Override
        public int map(int source) {
            return source;
        }

        @Override
        public long map(long source) {
            return source;
        }

        @Override
        public String map(String source) {
            return source;
        }

        @Override
        public boolean map(boolean source) {
            return source;
        }
    }
}
