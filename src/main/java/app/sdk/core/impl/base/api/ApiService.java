/*
 * Gives callers one LicenseApi, created together with the ApiService.
 */
package app.sdk.core.impl.base.api;

import app.sdk.core.impl.info.LicenseApi;

public class ApiService {
    public LicenseApi licenseApi = new LicenseApi();
}
