// Stand-in for com.branovex.LicenseLoader (the player SDK's licence loader): only the members that the first-commit files call.
package com.branovex;

public interface LicenseLoader {
    byte[] getLicenseData() throws Exception;
}
