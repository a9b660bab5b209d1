package co.selrania.android.orm.query.filter;

/**
 * column IN (?,?,...) with one placeholder per value, in the order of the values.
 */
public class InFilter extends ValueFilter {
    public InFilter(String column, String[] values) {
        super(in(column, values.length), values);
    }
}
