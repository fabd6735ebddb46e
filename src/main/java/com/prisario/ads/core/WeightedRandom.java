/*
 * Orders a pool of weighted items, either by repeated weighted draws without replacement or
 * exactly as given. The chain loaders call pick on every request to decide the order in which they
 * try their members. Both paths build a new LinkedList, so callers can insert into the result
 * without touching the pool.
 */
package com.prisario.ads.core;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class WeightedRandom<T> {

    public static class WeightedItem<T> {
        public T value;
        public int weight;

        public WeightedItem(T value, int weight) {
            this.value = value;
            this.weight = weight;
        }
    }

    /**
     * Each round sums the remaining weights, draws r in [0, total), and takes the first item whose
     * running sum exceeds r, removing it so it is drawn once. Example: weights 1 and 3 give total
     * 4; r = 0 picks the first and r = 1 to 3 pick the second.
     */
    private List<T> pickWeighted(List<WeightedItem<T>> pool) {
        List<WeightedItem<T>> remaining = new LinkedList<>(pool);
        List<T> result = new LinkedList<>();
        Random random = new Random();
        while (!remaining.isEmpty()) {
            int index = 0;
            int total = 0;
            Iterator<WeightedItem<T>> it = remaining.iterator();
            while (it.hasNext()) {
                total += it.next().weight;
            }
            // nextInt throws on a bound of 0, so when only zero-weight items remain, the items
            // drawn so far are returned and those items are left out.
            if (total == 0) {
                return result;
            }
            int r = random.nextInt(total);
            int i = 0;
            int sum = 0;
            // index starts at 0, so a scan with no match takes the first item; with non-negative
            // weights r is always below the final sum and a match is found.
            while (true) {
                if (i >= remaining.size()) {
                    break;
                }
                sum += remaining.get(i).weight;
                if (r < sum) {
                    index = i;
                    break;
                }
                i++;
            }
            result.add(remaining.remove(index).value);
        }
        return result;
    }

    private List<T> toPlainList(List<WeightedItem<T>> pool) {
        List<T> result = new LinkedList<>();
        for (WeightedItem<T> item : pool) {
            result.add(item.value);
        }
        return result;
    }

    /**
     * With sequential true the result is a weighted random order. With false the pool order is
     * kept and the weights, zero ones included, are ignored.
     */
    public List<T> pick(List<WeightedItem<T>> pool, boolean sequential) {
        if (sequential) {
            return pickWeighted(pool);
        }
        return toPlainList(pool);
    }
}
