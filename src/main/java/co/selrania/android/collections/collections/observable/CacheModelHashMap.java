package co.selrania.android.collections.collections.observable;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that holds at most its capacity of entries and drops the least recently used first.
 */
public class CacheModelHashMap<K, V> extends LinkedHashMap<K, V> {

    private int mCapacity;

    public CacheModelHashMap(int capacity) {
        super(16, 0.75f, true);
        mCapacity = capacity;
    }

    /**
     * Sets a new capacity; when it is smaller than the size, the least recently used entries go.
     */
    public void reSize(int capacity) {
        mCapacity = capacity;
        Iterator<K> eldestFirst = keySet().iterator();
        while (size() > mCapacity && eldestFirst.hasNext()) {
            eldestFirst.next();
            eldestFirst.remove();
        }
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > mCapacity;
    }
}
