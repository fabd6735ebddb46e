/*
 * Maps long keys to values in two parallel arrays kept sorted by key and searched by binary
 * search. delete only marks a slot with the DELETED sentinel and sets needsGc; gc later moves the
 * live entries to the front. size, keyAt and valueAt compact first so that indexes count only live
 * entries. Key lookups skip marked slots without compacting.
 */
package photo.view.hd.gallery.tool;

public final class LongSparseMap<E> {
	private static final Object DELETED = new Object();
	private boolean needsGc = false;
	private long[] keys;
	private Object[] values;
	private int size;

	public LongSparseMap() {
		// Ten requested slots become 13: Capacity turns 40 into 52 and divides by 4.
		this(10);
	}


	public LongSparseMap(int initialCapacity) {
		int n = Capacity.arrayCapacity(initialCapacity);
		keys = new long[n];
		values = new Object[n];
		size = 0;
	}


	// Returns the index of the key, or the bitwise complement of the insertion point.
	private static int binarySearch(long[] array, int offset, int count, long value) {
		int m = count + offset;
		int b = offset - 1;
		int t = m;
		int midPt = 0;
		// Every index up to b holds a smaller key, and every index from t on holds one at least as
		// large. For keys [2,5,9] and value 6, the loop ends at t=2 and the result is ~2 = -3.
		while (t - b > 1) {
			midPt = (t + b) / 2;
			if (array[midPt] < value) {
				b = midPt;
			} else {
				t = midPt;
			}
		}
		if (t == m) {
			return ~m;
		}
		if (array[t] == value) {
			return t;
		} else {
			return ~t;
		}
	}

	private void gc() {
		int n = size;
		long[] keys = this.keys;
		Object[] values = this.values;
		int o = 0;
		// Copies each live entry down to position o, keeping key order, so size drops by the
		// number of marked slots.
		for (int i = 0; i < n; ++i) {
			Object val = values[i];
			if (val != DELETED) {
				if (i != o) {
					keys[o] = keys[i];
					values[o] = val;
				}
				o++;
			}
		}
		needsGc = false;
		size = o;
	}

	public int size() {
		if (needsGc) {
			gc();
		}
		return size;
	}

	public long keyAt(int index) {
		if (needsGc) {
			gc();
		}
		return keys[index];
	}

	public E get(long key) {
		return getOrDefault(key, null);
	}

	public E getOrDefault(long key, E valueIfKeyNotFound) {
		// Marked slots still hold their keys in order, so the search works without compacting
		// first.
		int i = binarySearch(keys, 0, size, key);
		if (i >= 0) {
			if (values[i] == DELETED) {
				return valueIfKeyNotFound;
			} else {
				return (E) values[i];
			}
		} else {
			return valueIfKeyNotFound;
		}
	}

	public E valueAt(int index) {
		if (needsGc) {
			gc();
		}
		return (E) values[index];
	}

	public void clear() {
		int n = size;
		Object[] values = this.values;
		for (int i = 0; i < n; ++i) {
			values[i] = null;
		}
		size = 0;
		needsGc = false;
	}

	public void delete(long key) {
		int i = binarySearch(keys, 0, size, key);
		if (i >= 0) {
			if (values[i] != DELETED) {
				values[i] = DELETED;
				needsGc = true;
			}
		}
	}

	public void put(long key, E value) {
		int i = binarySearch(keys, 0, size, key);
		if (i >= 0) {
			values[i] = value;
		} else {
			i = ~i;
			// The new key falls between this slot's neighbours, so reusing a marked slot here
			// keeps the keys sorted.
			if (i < size && values[i] == DELETED) {
				keys[i] = key;
				values[i] = value;
			} else {
				// Compacting only when the arrays are full can free slots before growing them; the
				// insertion point is then searched again because entries moved.
				if (needsGc && size >= keys.length) {
					gc();
					i = ~binarySearch(keys, 0, size, key);
				}
				if (size >= keys.length) {
					// Growth example: with 13 slots full, arrayCapacity(14) turns 56 into 116 and
					// gives 29 slots.
					int n = Capacity.arrayCapacity(size + 1);
					long[] nkeys = new long[n];
					Object[] nvalues = new Object[n];
					System.arraycopy(keys, 0, nkeys, 0, keys.length);
					System.arraycopy(values, 0, nvalues, 0, values.length);
					keys = nkeys;
					values = nvalues;
				}
				if (size - i != 0) {
					System.arraycopy(keys, i, keys, i + 1, size - i);
					System.arraycopy(values, i, values, i + 1, size - i);
				}
				keys[i] = key;
				values[i] = value;
				size++;
			}
		}
	}

	public void remove(long key) {
		delete(key);
	}

	public void append(long key, E value) {
		// A key that is not above the last key needs an ordered insert through put; a larger key
		// goes at the end without a search.
		if (size != 0 && key <= keys[size - 1]) {
			put(key, value);
			return;
		}
		if (needsGc && size >= keys.length) {
			gc();
		}
		int pos = size;
		if (pos >= keys.length) {
			int n = Capacity.arrayCapacity(pos + 1);
			long[] nkeys = new long[n];
			Object[] nvalues = new Object[n];
			System.arraycopy(keys, 0, nkeys, 0, keys.length);
			System.arraycopy(values, 0, nvalues, 0, values.length);
			keys = nkeys;
			values = nvalues;
		}
		keys[pos] = key;
		values[pos] = value;
		size = pos + 1;
	}

	public static final class Capacity {
		private static Object[] emptyArray = new Object[0];
		private static Object[] cache = new Object[73];

		public static int idealCapacity(int size) {
			for (int i = 4; i < 32; ++i) {
				if (size <= (1 << i) - 12) {
					return (1 << i) - 12;
				}
			}
			return size;
		}

		public static int arrayCapacity(int elementSize) {
			return idealCapacity(elementSize * 4) / 4;
		}
	}

}
