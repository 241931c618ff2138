package app.sdk.core.impl.info;

import com.google.gson.Gson;

/**
 * Turns the licence requests into JSON.
 */
public class LicenseApi {
    public Gson jsonConverter = new Gson();
}
