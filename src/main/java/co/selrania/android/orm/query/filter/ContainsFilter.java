package co.selrania.android.orm.query.filter;

/**
 * column LIKE '%value%' (the value is bound; LIKE ignores ASCII case).
 */
public class ContainsFilter extends ValueFilter {
    public ContainsFilter(String column, String value) {
        super(column + " LIKE ?", "%" + value + "%");
    }
}
