/*
 * Joins the given filters' conditions with OR, so rows meet at least one.
 */
package co.selrania.android.orm.query.filter;

public class OrFilter extends CompositeFilter {
    public OrFilter(IFilter... filters) {
        super("OR", filters);
    }
}
