/*
 * Makes LongSparseArray serializable by writing its entries as an array of key and value pairs and
 * appending them back on read.
 */
package com.brivinex.eke.activity.model.vo;

import android.support.v4.util.LongSparseArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializableLongSparseArray<E> extends LongSparseArray<E>
		implements Serializable {
	public SerializableLongSparseArray(int size) {
		super(size);
	}

	public SerializableLongSparseArray() {
		super();
	}

	/**
	 * Each slot holds a two-element Object[] of the boxed Long key and its value; a value that is
	 * not Serializable makes writing fail.
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {
		final Object[] array = new Object[size()];
		for (int i = array.length - 1; i >= 0; i--) {
			array[i] = new Object[] { keyAt(i), valueAt(i) };
		}
		s.writeObject(array);
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream s) throws IOException,
			ClassNotFoundException {
		final Object[] array = (Object[]) s.readObject();
		for (int i = array.length - 1; i >= 0; i--) {
			final Object[] element = (Object[]) array[i];
			append((Long) element[0], (E) element[1]);
		}
	}

}
