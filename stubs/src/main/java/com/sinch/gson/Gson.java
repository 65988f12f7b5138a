// Stand-in for the Gson copy bundled in the Sinch SDK (com.sinch.gson), which no registry serves: hands on to
// com.google.gson.Gson.
package com.sinch.gson;

public final class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public String toJson(Object src) {
        return gson.toJson(src);
    }
}
