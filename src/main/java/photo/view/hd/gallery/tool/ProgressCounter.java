/*
 * Holds a current and a total step count; isComplete is true when they are equal, including the
 * initial 0 of 0.
 */
package photo.view.hd.gallery.tool;

public final class ProgressCounter {
    public int current = 0;
    public int total = 0;

    public void setProgress(int current, int total) {
        this.current = current;
        this.total = total;
    }

    public boolean isComplete() {
        return current == total;
    }
}
