/*
 * Sort direction of one ORDER BY term; OrderBy writes its name.
 */
package co.selrania.android.orm.util;

public enum Order {
    ASC, DESC
}
