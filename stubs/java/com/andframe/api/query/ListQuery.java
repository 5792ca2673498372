// Stand-in for com.andframe (not served): LINQ-style query over a collection; itself a list (each step makes a new one).
package com.andframe.api.query;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

public interface ListQuery<T> extends List<T> {

    interface IndexedPredicate<T> {
        boolean test(int index, T item);
    }

    <R> ListQuery<R> map(Function<T, R> mapper);
    <R> ListQuery<R> flatMap(Function<T, Collection<R>> mapper);
    ListQuery<T> where(Predicate<T> filter);
    ListQuery<T> whereIndexed(IndexedPredicate<T> filter);
    ListQuery<T> remove(Predicate<T> filter);
    ListQuery<T> append(Collection<? extends T> items);
    /** the first count items */
    ListQuery<T> taken(int count);
    T firstOrNull();
    T firstOrNull(Predicate<T> filter);
    boolean any(Predicate<T> filter);
    boolean all(Predicate<T> filter);
    void foreach(Consumer<T> consumer);
    /**
     * A new mutable list, typed by its target: a query of Sub can fill a List<Base>
     * (e.g. super($.query(subs).map(x -> x).toList()) in a ListItemAdapter<Base>).
     */
    <E> List<E> toList();
    T[] toArrays(T[] array);
    String join(String separator);
}
