package co.selrania.android.orm.query.filter;

/**
 * column > ? (strict). The value is bound as text; an INTEGER column compares it as a number.
 */
public class HigherThanFilter extends ValueFilter {
    public HigherThanFilter(String column, String value) {
        super(column + " > ?", value);
    }
}
