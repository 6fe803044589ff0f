/*
 * Implements a Set on top of an ArrayMap in which each element is stored as both key and value, so
 * membership, removal, size and iteration all come from the map's keys. Adding from another
 * instance of this class is one bulk map copy, while other collections go through AbstractSet's
 * one-by-one add.
 */
package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

public class a_2<E> extends AbstractSet<E> {
    private final ArrayMap<E, E> map;

    public a_2() {
        this.map = new ArrayMap();
    }

    public a_2(int capacity) {
        this.map = new ArrayMap(capacity);
    }

    public a_2(Collection<E> collection) {
        this(collection.size());
        addAll(collection);
    }

    public boolean a(a_2<? extends E> sourceSet) {
        int numItems = size();
        this.map.putAll((SimpleArrayMap<E, E>) sourceSet.map);
        // True only if the copy brought in at least one new key; shared keys just get an equal
        // value, e.g. 3 items plus {2 shared, 1 new} gives 4 > 3.
        return size() > numItems;
    }

    public boolean add(E value) {
        if (this.map.containsKey(value)) {
            return false;
        }
        this.map.put(value, value);
        return true;
    }

    public boolean addAll(Collection<? extends E> collection) {
        if (collection instanceof a_2) {
            return a((a_2) collection);
        }
        return super.addAll(collection);
    }

    public void clear() {
        this.map.clear();
    }

    public boolean contains(Object value) {
        return this.map.containsKey(value);
    }

    public Iterator<E> iterator() {
        return this.map.keySet().iterator();
    }

    public boolean remove(Object value) {
        if (this.map.containsKey(value)) {
            this.map.remove(value);
            return true;
        }
        return false;
    }

    public int size() {
        return this.map.size();
    }
}
