package co.selrania.android.orm.util;

/**
 * One term of an ORDER BY clause. Queries render each term through toString(), so subclasses may
 * return any SQL ordering expression there.
 */
public class OrderBy {
    private final String mColumn;
    private final Order mOrder;

    protected OrderBy(String column, Order order) {
        mColumn = column;
        mOrder = order;
    }

    public static OrderBy create(String column, Order order) {
        return new OrderBy(column, order);
    }

    /**
     * For example "title ASC".
     */
    @Override
    public String toString() {
        return mColumn + " " + mOrder.name();
    }
}
