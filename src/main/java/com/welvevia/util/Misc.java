package com.welvevia.util;

/**
 * Miscellaneous utilities.
 */
public abstract class Misc {
	/** The number of milliseconds in a day. */
	public static final long MILLIS_PER_DAY = 86400000;

	/**
	 * Utility to sort an array.
	 * The array is sorted in ascending order using quicksort.
	 */
	public static void sort (long [] a) {
		// An empty array gives r = -1, so nothing is sorted.
		quicksortAscending(a, 0, a.length-1);
	}

	/**
	 * Sorts the range a[p..r] in ascending order using quicksort.
	 */
	private static void quicksortAscending (long[] a, int p, int r) {
		if (p < r)
		{
			int q = partitionAscending(a,p,r);
			quicksortAscending(a, p, q-1);
			// Recursing from q, not q+1, because position q is not guaranteed to hold the pivot.
			quicksortAscending(a, q, r);
		}
	}

	/**
	 * Hoare-style partition around the middle value; returns i, after which every element at
	 * p..i-1 is no greater than the pivot and every element at i..r no less.
	 */
	private static int partitionAscending (long[] a, int p, int r) {
		int i = p, j = r;
		long w, x;

		int middle = (p+r)/2;
		x = a[middle];

		while (i <= j) {
			while(a[i] < x) i++;
			while(a[j] > x) j--;

			if (i <= j) {
				w = a[i];
				a[i] = a[j];
				a[j] = w;
				i++;
				j--;
			}
		}
		return i;
	}
}
