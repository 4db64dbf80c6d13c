// Stand-in for the SingSound speech SDK: ResultBody, an evaluation's end (a() = error code, c() = result json).
package com.constraint;

public class ResultBody {
    private final int code;
    private final String json;

    public ResultBody(int code, String json) {
        this.code = code;
        this.json = json;
    }

    public int a() {
        return code;
    }

    public String c() {
        return json;
    }
}
