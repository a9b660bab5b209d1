/*
 * Lets a JSON field hold either one object or an array of them, with GsonListDeserializer turning
 * both into a list.
 */
package co.selrania.android.medi.core.gigya.gson;

import java.util.ArrayList;

/**
 * Wraps a modifiable list of deserialized objects.
 */
public class GsonList<T> {

    private ArrayList<T> objects;

    /**
     * Keeps the given list itself, so later changes to it show through getList.
     */
    public GsonList(ArrayList<T> list){
        objects = list;
    }

    /**
     * Wraps one deserialized object in a new list of size one.
     */
    public GsonList(T element){
        objects = new ArrayList<>();
        objects.add(element);
    }

    public ArrayList<T> getList() {
        return objects;
    }

}
