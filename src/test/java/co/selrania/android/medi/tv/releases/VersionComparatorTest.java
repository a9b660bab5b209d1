/*
 * Unit tests of VersionComparator.isRequirementMet(first, second). The first version is met when
 * it is not above the second. Parts are compared numerically, major then minor then patch. A
 * missing patch counts as 0, a single-part version counts as met, and a non-numeric part throws.
 */
package co.selrania.android.medi.tv.releases;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionComparatorTest {
    private final VersionComparator comparator = new VersionComparator();

    @Test
    public void comparesMajorThenMinorThenPatch() {
        // Major 2 is below 3, so the lower parts are not consulted.
        assertTrue(comparator.isRequirementMet("2.3.4", "3.0.0"));
        assertFalse(comparator.isRequirementMet("3.0.0", "2.9.9"));
        assertFalse(comparator.isRequirementMet("2.4.0", "2.3.9"));
        // 10 is compared as a number, above 3, not as text, where "10" would sort before "3".
        assertTrue(comparator.isRequirementMet("2.3.4", "2.10.0"));
        // Patch 10 is above 9, so the requirement is not met.
        assertFalse(comparator.isRequirementMet("2.3.10", "2.3.9"));
        assertTrue(comparator.isRequirementMet("2.3.4", "2.3.4"));
    }

    @Test
    public void twoPartVersionHasPatchZero() {
        // "2.1" is read as 2.1.0, so it equals 2.1.0; "2.1.1" is above "2.1".
        assertTrue(comparator.isRequirementMet("2.1", "2.1.0"));
        assertFalse(comparator.isRequirementMet("2.1.1", "2.1"));
    }

    @Test
    public void versionWithOnePartIsMet() {
        // A single-part version on either side counts as met, even when the number is larger.
        assertTrue(comparator.isRequirementMet("5", "1.0.0"));
        assertTrue(comparator.isRequirementMet("5.0.0", "1"));
    }

    @Test(expected = NumberFormatException.class)
    public void nonNumericPartThrows() {
        // The "x" part fails integer parsing.
        comparator.isRequirementMet("2.x.0", "2.1.0");
    }
}
