/*
 * Collects form fields through a Builder and hands them to ApiInterface's @FieldMap methods via
 * getMap(). build() shares the builder's map rather than copying it, so a later add() on the same
 * builder also changes the built params.
 */
package com.valmerix.retrofit2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one API call, sent as form fields.
 */
public class CommonParams {

    private final Map<String, String> map;

    private CommonParams(Builder builder) {
        this.map = builder.map;
    }

    public Map<String, String> getMap() {
        return map;
    }

    @Override
    public String toString() {
        return map.toString();
    }

    public static class Builder {

        private final Map<String, String> map = new LinkedHashMap<>();

        public Builder add(String key, Object value) {
            // Null becomes "", which Retrofit accepts. Any other value uses String.valueOf. A
            // repeated key keeps its first position in the LinkedHashMap but takes the last value.
            map.put(key, value == null ? "" : String.valueOf(value));
            return this;
        }

        public CommonParams build() {
            return new CommonParams(this);
        }
    }
}
