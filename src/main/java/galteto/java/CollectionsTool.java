/*
 * Null-safe emptiness checks and an in-place list sort.
 */
package galteto.java;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

public class CollectionsTool {



    /**
     * Treats a null list and a list with size 0 the same.
     */
    public static boolean isEmptyList(List list) {
        if (list == null || list.size() < 1) {
            return true;
        }
        return false;
    }

    public static boolean NotEmptyList(List list) {
        return !isEmptyList(list);
    }

    /**
     * Sorts a copy in an array, then writes it back in order through ListIterator.set, so the list
     * must support set. Arrays.sort on objects is stable, so equal elements keep their order.
     */
    public static <T> void sort(List<T> list, Comparator<? super T> c) {
        Object[] array = list.toArray();
        Arrays.sort(array, (Comparator) c);
        ListIterator<T> i = list.listIterator();
        for (Object element : array) {
            i.next();
            i.set((T) element);
        }
    }


}
