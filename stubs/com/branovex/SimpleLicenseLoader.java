// Stand-in for com.branovex.SimpleLicenseLoader (the player SDK's licence loader from a string): only the members that the first-commit files call.
package com.branovex;

import java.nio.charset.Charset;

/** Hands back the licence string it was given, as bytes. */
public final class SimpleLicenseLoader implements LicenseLoader {
    private final String license;

    public SimpleLicenseLoader(String license) {
        this.license = license;
    }

    @Override
    public byte[] getLicenseData() {
        return license.getBytes(Charset.forName("UTF-8"));
    }
}
