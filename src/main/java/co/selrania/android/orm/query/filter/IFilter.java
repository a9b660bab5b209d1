package co.selrania.android.orm.query.filter;

/**
 * A WHERE condition: SQL with one ? per value, and the values bound to them in order. An empty
 * selection string means no condition.
 */
public interface IFilter {
    String getSelectionString();

    String[] getValues();
}
