/*
 * Joins the given filters' conditions with AND, so rows must meet each.
 */
package co.selrania.android.orm.query.filter;

public class AndFilter extends CompositeFilter {
    public AndFilter(IFilter... filters) {
        super("AND", filters);
    }
}
