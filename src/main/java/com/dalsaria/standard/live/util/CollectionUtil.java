/*
 * Null-tolerant collection helpers for size and index checks, bounded list access with a default,
 * iteration with an optional index and type filter, and in-place removal through the collection's
 * iterator. A null collection is treated as empty by every method.
 */
package com.dalsaria.standard.live.util;

import com.dalsaria.xfunc.func.XFunc1;
import com.dalsaria.xfunc.func.XFunc1R;
import com.dalsaria.xfunc.func.XFunc2;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class CollectionUtil {

    private CollectionUtil() {
    }


    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.size() == 0;
    }

    public static int getSize(Collection collection) {
        // Returns 0 for null, otherwise size().
        return collection == null || collection.size() == 0
                ? 0
                : collection.size();
    }

    public static boolean isValidatePosition(Collection collection, int position) {
        // Valid positions run from 0 to size minus 1; with three elements, 3 and -1 both fail.
        return collection != null && position >= 0 && position < collection.size();
    }

    public static <T> T getSafe(List<T> objList, int position, T defaultObj) {
        // An out-of-range index or null list yields defaultObj instead of throwing; a stored null
        // element is returned as is.
        return isValidatePosition(objList, position)
                ? objList.get(position)
                : defaultObj;
    }

    public static <T> T getSafeOrNull(List<T> objList, int position) {
        return getSafe(objList, position, null);
    }

    public static <T> void forEach(Collection<T> collection, XFunc1<T> xFuncCall) {
        if (collection != null) {
            for (T obj : collection) {
                {
                    xFuncCall.call(obj);
                }
            }
        }

    }

    public static <T, TS> void forEachCast(Collection<T> collection, Class<TS> cast, XFunc1<TS> xFuncCall) {
        if (collection != null) {
            for (T obj : collection) {
                // Null elements are skipped, and isAssignableFrom on the runtime class also admits
                // subclasses of cast.
                if (obj != null
                        && cast.isAssignableFrom(obj.getClass())) {
                    xFuncCall.call(cast.cast(obj));
                }
            }
        }
    }

    public static <T> void forEach(Collection<T> collection, XFunc2<Integer, T> xFuncCall) {
        if (collection != null) {
            int index = 0;
            for (T obj : collection) {
                // The index starts at 0 and follows the collection's iteration order.
                xFuncCall.call(index++, obj);
            }
        }
    }

    /**
     * 下标按原集合中的位置计算，类型不匹配的元素也占位
     */
    public static <T, TS> void forEachCast(Collection<T> collection, Class<TS> cast, XFunc2<Integer, TS> xFuncCall) {
        if (collection != null) {
            int index = 0;
            for (T obj : collection) {
                if (obj != null
                        && cast.isAssignableFrom(obj.getClass())) {

                    TS castObj = cast.cast(obj);
                    xFuncCall.call(index, castObj);
                }
                // For a list "a", 1, "b" cast to String, the callback sees (0, "a") and (2, "b").
                index++;
            }
        }
    }

    public static <T> void removeIf(Collection<T> collection, XFunc1R<T, Boolean> xFuncCall) {
        if (collection != null) {
            Iterator<T> iterator = collection.iterator();
            while (iterator.hasNext()) {
                // The predicate result is unboxed, so a null Boolean throws; removal goes through
                // iterator.remove, which the collection must support.
                if (xFuncCall.call(iterator.next())) {
                    iterator.remove();
                }
            }
        }
    }


    public static <T> void removeFirstIf(Collection<T> collection, XFunc1R<T, Boolean> xFuncCall) {
        if (collection != null) {
            Iterator<T> iterator = collection.iterator();
            while (iterator.hasNext()) {
                if (xFuncCall.call(iterator.next())) {
                    iterator.remove();
                    // Stops after the first match, so later matching elements stay.
                    return;
                }
            }
        }
    }
}
