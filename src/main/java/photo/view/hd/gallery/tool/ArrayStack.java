package photo.view.hd.gallery.tool;

/**
 * Fixed-capacity stack over the given array. It starts full, with top equal to the length, so the
 * first pop returns the last element.
 */
public final class ArrayStack<E> {

    private final E[] items;
    private int top;

    public ArrayStack(E[] items) {
        this.items = items;
        this.top = items.length;
    }

    public E pop() {
        // top is decremented even when the stack is empty, so extra pops push it below zero. After
        // that, push is ignored until top returns to range.
        int i = --top;
        if (i >= 0 && i < items.length) {
            E result = items[i];
            items[i] = null;
            return result;
        } else {
            return null;
        }
    }

    public void push (E element) {
        // Pushing onto a full stack, where top equals the length, is silently dropped.
        if (top >= 0 && top < items.length) {
            items[top] = element;
            ++top;
        }
    }

}
