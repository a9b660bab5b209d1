package co.selrania.android.medi.tv.releases;

import android.support.annotation.NonNull;

/**
 * Compares dotted numeric versions part by part as major, minor and patch.
 */
public class VersionComparator {
    /**
     * Method checks if the given current version meets the given requirement (required/recommended).
     * @param requirement String update requirement
     * @param currentVersion String current version
     * @return boolean
     */
    public boolean isRequirementMet(@NonNull String requirement, @NonNull String currentVersion) {

        // split takes a regex, so the dot is escaped; an unescaped "." would match every
        // character.
        String requirementArray[] = requirement.split("\\.");
        String currentArray[] = currentVersion.split("\\.");

        // Versions with fewer than two parts are treated as met
        if (requirementArray.length < 2 || currentArray.length < 2) {
            return true;
        }

        // Build supported format (major, minor and patch)
        int requiredVersion[] = new int[3];
        int currentlyInstalledVersion[] = new int[3];

        // Read release requirements
        for (int i = 0; i < requirementArray.length; i++) {
            // Every part must be an integer and at most three parts fit the arrays. Otherwise this
            // throws, and the callers catch the exception.
            requiredVersion[i] = Integer.parseInt(requirementArray[i]);
        }
        // A two-part version is compared with patch 0, so "2.1" and "2.1.0" are equal.
        if (requirementArray.length == 2) {
            requiredVersion[2] = 0;
        }

        // Read installed version
        for (int i = 0; i < currentArray.length; i++) {
            currentlyInstalledVersion[i] = Integer.parseInt(currentArray[i]);
        }

        if (currentArray.length == 2) {
            currentlyInstalledVersion[2] = 0;
        }

        // Compare versions
        if (requiredVersion[0] > currentlyInstalledVersion[0]) {
            return false;
        } else if (requiredVersion[0] < currentlyInstalledVersion[0]) {
            return true;
        } else if (requiredVersion[1] > currentlyInstalledVersion[1]) {
            return false;
        } else if (requiredVersion[1] < currentlyInstalledVersion[1]) {
            return true;
        } else if (requiredVersion[2] > currentlyInstalledVersion[2]) {
            return false;
        } else if (requiredVersion[2] < currentlyInstalledVersion[2]) {
            return true;
        }

        // All three parts are equal, so the requirement is met.
        return true;
    }
}
