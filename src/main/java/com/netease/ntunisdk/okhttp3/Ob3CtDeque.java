/*
 * Implements a Deque as a fixed array of linked lists, one per priority bucket. An async call goes
 * to a bucket chosen from its request's Short tag, and any other element goes to the middle bucket
 * HALF. Front-side reads and removals scan the buckets from index 0 upward, and back-side ones
 * scan from the last index down. Lower indices, which hold higher tags, therefore come out first
 * from the front. Size and both iterators also walk the buckets in index order, and the number of
 * buckets never changes after construction.
 */
package com.netease.ntunisdk.okhttp3;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

public class Ob3CtDeque<E> extends AbstractCollection<E>
        implements Deque<E>, Cloneable, Serializable {

    /**
     * One list per bucket; index 0 is drained first by every front-side operation.
     */
    private final LinkedList<E>[] listArray;
    /**
     * Bucket for elements that are not async calls. For size 4 it is (4>>1)-1 = 1; for size 1 the
     * max with 0 keeps it at 0.
     */
    private final int HALF;

    public static Ob3CtDeque<RealCall.AsyncCall> newAsyncCallInstance(int size) {
        return new Ob3CtDeque<>(size);
    }

    @SuppressWarnings("unchecked")
    public Ob3CtDeque(int size) {
        // Unchecked generic array creation; each slot is filled straight after, so no bucket is
        // ever null.
        listArray = new LinkedList[size];
        for (int i = 0; i != size; ++i) {
            listArray[i] = new LinkedList<E>();
        }
        HALF = Math.max(0, (size >> 1) - 1);
    }

    @Override
    public Iterator<E> iterator() {
        return new CtDequeIterator();
    }

    @Override
    public Iterator<E> descendingIterator() {
        return new CtDequeDescendingIterator();
    }

    @Override
    public boolean add(E elm) {
        addLast(elm);
        return true;
    }

    @Override
    public void addFirst(E elm) {
        int index = HALF;
        if (elm instanceof RealCall.AsyncCall) {
            // An async call with no Short tag counts as priority 0 and lands in the last bucket,
            // not in HALF.
            final Short prioTag = ((RealCall.AsyncCall) elm).request()
                    .tag(Short.class);
            // The tag is clamped to the top index. With 5 buckets, tag 0 maps to index 4, tag 2 to
            // index 5-2-1 = 2, and tag 9 clamps to 4 and maps to index 0.
            final int prio = Math.min(listArray.length - 1,
                    prioTag == null ? 0 : prioTag);
            index = Math.max(0, listArray.length - prio - 1);
        }
        // Inserting at the list head only jumps ahead of elements in the same bucket; the order
        // across buckets is still set by the bucket index.
        listArray[index].add(0, elm);
    }

    @Override
    public void addLast(E elm) {
        int index = HALF;
        if (elm instanceof RealCall.AsyncCall) {
            final Short prioTag = ((RealCall.AsyncCall) elm).request()
                    .tag(Short.class);
            final int prio = Math.min(listArray.length - 1,
                    prioTag == null ? 0 : prioTag);
            index = Math.max(0, listArray.length - prio - 1);
        }
        // Appends to the chosen bucket's tail, so elements of equal priority keep FIFO order.
        listArray[index].add(elm);
    }

    @Override
    public boolean offerFirst(E e) {
        addFirst(e);
        return true;
    }

    @Override
    public boolean offerLast(E e) {
        addLast(e);
        return true;
    }

    @Override
    public E removeFirst() {
        E result = null;
        // Returns null instead of throwing when every bucket is empty.
        for (LinkedList<E> list : listArray) {
            if (!list.isEmpty()) {
                result = list.removeFirst();
                break;
            }
        }
        return result;
    }

    @Override
    public E removeLast() {
        E result = null;
        // Scanning from the last bucket down takes the tail of the highest-index non-empty bucket.
        for (int i = listArray.length - 1; i >= 0; --i) {
            final LinkedList<E> list = listArray[i];
            if (!list.isEmpty()) {
                result = list.removeLast();
                break;
            }
        }
        return result;
    }

    @Override
    public E pollFirst() {
        E result = null;
        // Same scan as removeFirst; the bucket is known to be non-empty, so pollFirst here never
        // yields null for an empty bucket.
        for (LinkedList<E> list : listArray) {
            if (!list.isEmpty()) {
                result = list.pollFirst();
                break;
            }
        }
        return result;
    }

    @Override
    public E pollLast() {
        E result = null;
        for (int i = listArray.length - 1; i >= 0; --i) {
            final LinkedList<E> list = listArray[i];
            if (!list.isEmpty()) {
                result = list.pollLast();
                break;
            }
        }
        return result;
    }

    @Override
    public E getFirst() {
        E result = null;
        // Peeks without removing and returns null when all buckets are empty.
        for (LinkedList<E> list : listArray) {
            if (!list.isEmpty()) {
                result = list.getFirst();
                break;
            }
        }
        return result;
    }

    @Override
    public E getLast() {
        E result = null;
        for (int i = listArray.length - 1; i >= 0; --i) {
            final LinkedList<E> list = listArray[i];
            if (!list.isEmpty()) {
                result = list.getLast();
                break;
            }
        }
        return result;
    }

    @Override
    public E peekFirst() {
        E result = null;
        for (LinkedList<E> list : listArray) {
            if (!list.isEmpty()) {
                result = list.peekFirst();
                break;
            }
        }
        return result;
    }

    @Override
    public E peekLast() {
        E result = null;
        for (int i = listArray.length - 1; i >= 0; --i) {
            final LinkedList<E> list = listArray[i];
            if (!list.isEmpty()) {
                result = list.peekLast();
                break;
            }
        }
        return result;
    }

    @Override
    public boolean removeFirstOccurrence(Object o) {
        boolean result = false;
        for (LinkedList<E> list : listArray) {
            if (!list.isEmpty()) {
                for (Iterator<E> it = list.iterator(); it.hasNext(); ) {
                    // Matches by reference (==), not equals(), so an equal but distinct object is
                    // left in place.
                    if (o == it.next()) {
                        it.remove();
                        result = true;
                        break;
                    }
                }
            }
            // Stops after the first match, so at most one element is removed.
            if (result) break;
        }
        return result;
    }

    @Override
    public boolean removeLastOccurrence(Object o) {
        boolean result = false;
        for (int i = listArray.length - 1; i >= 0; --i) {
            final LinkedList<E> list = listArray[i];
            if (!list.isEmpty()) {
                // Walks each bucket backward, starting from the last bucket, so the match nearest
                // the overall tail is the one removed.
                for (Iterator<E> it = list.descendingIterator();
                     it.hasNext(); ) {
                    if (o == it.next()) {
                        it.remove();
                        result = true;
                        break;
                    }
                }
            }
            if (result) break;
        }
        return result;
    }

    @Override
    public boolean offer(E e) {
        // Queue-style methods delegate to the first/last variants: offer appends within a bucket,
        // while push inserts at the bucket head.
        return offerLast(e);
    }

    @Override
    public E remove() {
        return removeFirst();
    }

    @Override
    public E poll() {
        return pollFirst();
    }

    @Override
    public E element() {
        return getFirst();
    }

    @Override
    public E peek() {
        return peekFirst();
    }

    @Override
    public void push(E e) {
        addFirst(e);
    }

    @Override
    public E pop() {
        // Pop takes from the front scan, so a pushed element comes back first only when no
        // lower-index bucket holds anything.
        return removeFirst();
    }

    @Override
    public int size() {
        // Recomputed on every call by summing all buckets.
        int size = 0;
        for (LinkedList<E> list : listArray) {
            size += list.size();
        }
        return size;
    }

    /**
     * Keeps one list iterator per bucket, all created up front. currentIndex marks the bucket
     * whose iterator serves next(), and a structural change made to a bucket other than through
     * remove() makes that LinkedList iterator throw ConcurrentModificationException when it is
     * next used.
     */
    private class CtDequeIterator implements Iterator<E> {
        private final Iterator<E>[] itArray = new Iterator[listArray.length];
        private int currentIndex = -1;

        CtDequeIterator() {
            for (int i = 0; i != itArray.length; ++i) {
                itArray[i] = listArray[i].iterator();
                // Starts at the first non-empty bucket; if every bucket is empty, it stays at 0.
                if (itArray[i].hasNext() && currentIndex < 0) {
                    currentIndex = i;
                }
            }
            if (currentIndex < 0) {
                currentIndex = 0;
            }
        }

        @Override
        public boolean hasNext() {
            if (itArray[currentIndex].hasNext()) return true;
            // Advances past exhausted buckets. This is why next() depends on a preceding hasNext()
            // call to move currentIndex, since a drained bucket's iterator throws
            // NoSuchElementException.
            while (currentIndex < itArray.length) {
                if (itArray[currentIndex].hasNext()) return true;
                ++currentIndex;
            }
            return false;
        }

        @Override
        public E next() {
            return itArray[currentIndex].next();
        }

        @Override
        public void remove() {
            itArray[currentIndex].remove();
        }
    }

    /**
     * Mirrors the forward iterator: it starts at the highest-index non-empty bucket, moves toward
     * 0, and reads each bucket from tail to head.
     */
    private class CtDequeDescendingIterator implements Iterator<E> {
        private final Iterator<E>[] itArray = new Iterator[listArray.length];
        private int currentIndex = -1;

        CtDequeDescendingIterator() {
            // The loop runs from the end, so the first non-empty bucket it finds is the highest
            // index; an empty deque defaults to the last bucket.
            for (int i = itArray.length - 1; i >= 0; --i) {
                itArray[i] = listArray[i].descendingIterator();
                if (itArray[i].hasNext() && currentIndex < 0) {
                    currentIndex = i;
                }
            }
            if (currentIndex < 0) {
                currentIndex = itArray.length - 1;
            }
        }

        @Override
        public boolean hasNext() {
            if (itArray[currentIndex].hasNext()) return true;
            while (currentIndex >= 0) {
                if (itArray[currentIndex].hasNext()) return true;
                --currentIndex;
            }
            return false;
        }

        @Override
        public E next() {
            return itArray[currentIndex].next();
        }

        @Override
        public void remove() {
            itArray[currentIndex].remove();
        }
    }
}
