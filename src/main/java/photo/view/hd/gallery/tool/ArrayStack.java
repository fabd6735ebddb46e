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
        // An empty stack gives null and keeps top at zero, so later pushes still land.
        int i = --top;
        if (i >= 0 && i < items.length) {
            E result = items[i];
            items[i] = null;
            return result;
        } else {
            ++top;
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
