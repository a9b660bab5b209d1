package co.selrania.android.orm.query.filter;

/**
 * column = ? for one value, column IS NULL for a null one, column IN (?,...) for several.
 */
public class EqualsFilter extends ValueFilter {
    public EqualsFilter(String column, String... values) {
        super(selection(column, values), values.length == 1 && values[0] == null ? new String[0] : values);
    }

    private static String selection(String column, String[] values) {
        if (values.length != 1) {
            return in(column, values.length);
        }
        return values[0] == null ? column + " IS NULL" : column + " = ?";
    }
}
