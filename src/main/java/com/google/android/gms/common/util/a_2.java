package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

public class a_2<E> extends AbstractSet<E> {
    private final ArrayMap<E, E> a;

    public a_2() {
        this.a = new ArrayMap();
    }

    public a_2(int capacity) {
        this.a = new ArrayMap(capacity);
    }

    public a_2(Collection<E> collection) {
        this(collection.size());
        addAll(collection);
    }

    public boolean a(a_2<? extends E> sourceSet) {
        int numItems = size();
        this.a.putAll((SimpleArrayMap<E, E>) sourceSet.a);
        return size() > numItems;
    }

    public boolean add(E value) {
        if (this.a.containsKey(value)) {
            return false;
        }
        this.a.put(value, value);
        return true;
    }

    public boolean addAll(Collection<? extends E> collection) {
        if (collection instanceof a_2) {
            return a((a_2) collection);
        }
        return super.addAll(collection);
    }

    public void clear() {
        this.a.clear();
    }

    public boolean contains(Object value) {
        return this.a.containsKey(value);
    }

    public Iterator<E> iterator() {
        return this.a.keySet().iterator();
    }

    public boolean remove(Object value) {
        if (this.a.containsKey(value)) {
            this.a.remove(value);
            return true;
        }
        return false;
    }

    public int size() {
        return this.a.size();
    }
}
