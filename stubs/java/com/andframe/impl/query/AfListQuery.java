// Stand-in for com.andframe (not served): the ListQuery implementation (an ArrayList).
package com.andframe.impl.query;

import com.andframe.api.query.ListQuery;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

public class AfListQuery<T> extends ArrayList<T> implements ListQuery<T> {

    public AfListQuery(Iterable<? extends T> items) {
        if (items != null) {
            for (T item : items) {
                add(item);
            }
        }
    }

    @Override
    public <R> ListQuery<R> map(Function<T, R> mapper) {
        List<R> list = new ArrayList<>(size());
        for (T item : this) {
            list.add(mapper.apply(item));
        }
        return new AfListQuery<>(list);
    }

    @Override
    public <R> ListQuery<R> flatMap(Function<T, Collection<R>> mapper) {
        List<R> list = new ArrayList<>();
        for (T item : this) {
            Collection<R> items = mapper.apply(item);
            if (items != null) {
                list.addAll(items);
            }
        }
        return new AfListQuery<>(list);
    }

    @Override
    public ListQuery<T> where(Predicate<T> filter) {
        List<T> list = new ArrayList<>();
        for (T item : this) {
            if (filter.test(item)) {
                list.add(item);
            }
        }
        return new AfListQuery<>(list);
    }

    @Override
    public ListQuery<T> whereIndexed(IndexedPredicate<T> filter) {
        List<T> list = new ArrayList<>();
        for (int i = 0; i < size(); i++) {
            if (filter.test(i, get(i))) {
                list.add(get(i));
            }
        }
        return new AfListQuery<>(list);
    }

    @Override
    public ListQuery<T> remove(Predicate<T> filter) {
        return where(filter.negate());
    }

    @Override
    public ListQuery<T> append(Collection<? extends T> items) {
        AfListQuery<T> query = new AfListQuery<>(this);
        if (items != null) {
            query.addAll(items);
        }
        return query;
    }

    @Override
    public ListQuery<T> taken(int count) {
        return new AfListQuery<>(subList(0, Math.max(0, Math.min(count, size()))));
    }

    @Override
    public T firstOrNull() {
        return isEmpty() ? null : get(0);
    }

    @Override
    public T firstOrNull(Predicate<T> filter) {
        for (T item : this) {
            if (filter.test(item)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public boolean any(Predicate<T> filter) {
        return stream().anyMatch(filter);
    }

    @Override
    public boolean all(Predicate<T> filter) {
        return stream().allMatch(filter);
    }

    @Override
    public void foreach(Consumer<T> consumer) {
        for (T item : this) {
            consumer.accept(item);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E> List<E> toList() {
        return (List<E>) new ArrayList<>(this);
    }

    @Override
    public T[] toArrays(T[] array) {
        return toArray(array);
    }

    @Override
    public String join(String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            builder.append(i > 0 ? separator : "").append(get(i));
        }
        return builder.toString();
    }
}
