/*
 * Holds items through weak references in a singly linked list, newest first, so an item can be
 * collected while it is still in the pool. Each link is registered with a reference queue, and
 * every public operation first unlinks the links that the queue reports as cleared. An iterator
 * walks the list as it stood when iterator() was called. It can return null for an item collected
 * after that sweep.
 */
package com.garlavo.media.control.assist;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Iterator;

public class WeakPool<T> implements Iterable<T> {

    private final ReferenceQueue<T> mReferenceQueue = new ReferenceQueue<T>();

    private WeakLink<T> mWeakPool;

    public int size() {
        // The count can still include links whose referent was cleared but not yet enqueued.
        expungeStaleLinks();
        int count = 0;
        WeakLink<T> l = mWeakPool;
        while (l != null) {
            count++;
            l = l.next;
        }
        return count;
    }

    /**
     * Duplicates are allowed, and each add makes a new link at the head.
     */
    public void add(T data) {
        expungeStaleLinks();
        final WeakLink<T> weakLink = new WeakLink<T>(data, mReferenceQueue);
        weakLink.next = mWeakPool;
        mWeakPool = weakLink;
    }

    /**
     * Compares by identity and unlinks every link holding data, not only the first.
     */
    public void remove(T data) {
        expungeStaleLinks();
        WeakLink<T> p = null;
        WeakLink<T> c = mWeakPool;
        while (c != null) {
            final WeakLink<T> n = c.next;
            if (c.get() == data) {
                if (p == null) {
                    mWeakPool = n;
                } else {
                    p.next = n;
                }
                c.next = null;
            } else {
                p = c;
            }
            c = n;
        }
    }

    @Override
    public Iterator<T> iterator() {
        expungeStaleLinks();
        return new WeakPoolIterator();
    }

    /**
     * Each polled link is searched for from the head and unlinked; a link that remove has already
     * taken out is simply not found.
     */
    private void expungeStaleLinks() {
        while (true) {
            //noinspection unchecked
            final WeakLink<T> r = (WeakLink<T>) mReferenceQueue.poll();
            if (r == null) {
                break;
            }
            WeakLink<T> p = null;
            WeakLink<T> c = mWeakPool;
            while (c != null) {
                if (c == r) {
                    if (p == null) {
                        mWeakPool = c.next;
                    } else {
                        p.next = c.next;
                    }
                    c.next = null;
                    break;
                }
                p = c;
                c = c.next;
            }
        }
    }

    private final class WeakPoolIterator implements Iterator<T> {

        private WeakLink<T> previous;
        private WeakLink<T> lastReturned;
        /**
         * The head as it was when the iterator was created, so links added later are not visited.
         */
        private WeakLink<T> header = mWeakPool;

        @Override
        public boolean hasNext() {
            return header != null;
        }

        @Override
        public T next() {
            final WeakLink<T> c = header;
            if (lastReturned != null) {
                previous = lastReturned;
            }
            lastReturned = c;
            header = c.next;
            // May be null if the referent was collected after the sweep in iterator().
            return c.get();
        }

        @Override
        public void remove() {
            // Unlinks lastReturned by pointing its predecessor, or the pool head, at the link that
            // follows it.
            final WeakLink<T> n = header;
            if (previous == null) {
                mWeakPool = n;
            } else {
                previous.next = n;
            }
            lastReturned.next = null;
            lastReturned = null;
        }

    }

    private static final class WeakLink<T> extends WeakReference<T> {
        WeakLink<T> next;

        WeakLink(T conditionObject, ReferenceQueue<T> referenceQueue) {
            super(conditionObject, referenceQueue);
        }
    }

}
