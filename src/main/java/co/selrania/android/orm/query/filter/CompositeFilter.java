package co.selrania.android.orm.query.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Joins its filters with AND or OR, in parentheses. Filters with an empty selection (such as an
 * empty And or Or) are left out; with none left the selection is empty, which means no condition.
 */
abstract class CompositeFilter implements IFilter {
    private final String mSelection;
    private final String[] mValues;

    CompositeFilter(String operator, IFilter[] filters) {
        StringBuilder sb = new StringBuilder();
        List<String> values = new ArrayList<>();
        for (IFilter filter : filters) {
            String selection = filter.getSelectionString();
            if (selection.length() > 0) {
                sb.append(sb.length() == 0 ? "(" : " " + operator + " ").append(selection);
                Collections.addAll(values, filter.getValues());
            }
        }
        mSelection = sb.length() == 0 ? "" : sb.append(")").toString();
        mValues = values.toArray(new String[values.size()]);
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
