package co.selrania.android.orm.query.filter;

/**
 * column <> ?. A NULL column matches neither this nor EqualsFilter, as in SQL.
 */
public class NotEqualsFilter extends ValueFilter {
    public NotEqualsFilter(String column, String value) {
        super(column + " <> ?", value);
    }
}
