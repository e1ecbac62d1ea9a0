package com.ali.painting.utils;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A list kept in the order of a comparator: it sorts the list it wraps once, and add puts each new
 * element at its place (after its equals in order). Other changes go to the wrapped list.
 */
public class SortedList<E> extends AbstractList<E> {

	private final List<E> mBackend;
	private final Comparator<? super E> mComparator;

	public SortedList(List<E> list, Comparator<? super E> comparator) {
		mBackend = list;
		mComparator = comparator;
		Collections.sort(mBackend, mComparator);
	}

	@Override
	public boolean add(E e) {
		int i = 0;
		while (i < mBackend.size() && mComparator.compare(mBackend.get(i), e) <= 0) {
			i++;
		}
		mBackend.add(i, e);
		return true;
	}

	@Override
	public E get(int index) {
		return mBackend.get(index);
	}

	@Override
	public E remove(int index) {
		return mBackend.remove(index);
	}

	@Override
	public int size() {
		return mBackend.size();
	}
}
