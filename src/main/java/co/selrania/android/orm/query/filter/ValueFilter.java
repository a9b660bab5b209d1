package co.selrania.android.orm.query.filter;

/**
 * A filter of one column expression against bound values. The expression is used as given, so it
 * may be a function such as LOWER(title).
 */
abstract class ValueFilter implements IFilter {
    private final String mSelection;
    private final String[] mValues;

    ValueFilter(String selection, String... values) {
        mSelection = selection;
        mValues = values;
    }

    /**
     * "column IN (?,?,...)", one placeholder per value.
     */
    static String in(String column, int count) {
        StringBuilder sb = new StringBuilder(column).append(" IN (");
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.append(")").toString();
    }

    @Override
    public String getSelectionString() {
        return mSelection;
    }

    @Override
    public String[] getValues() {
        return mValues;
    }
}
