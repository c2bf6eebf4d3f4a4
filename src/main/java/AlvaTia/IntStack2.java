/*
 * A growable stack of ints backed by an array that starts at 16 slots and doubles whenever it
 * fills.
 */
package AlvaTia;

class IntStack2 {
    private int[] items = new int[16];
    private int capacity = 16;
    private int size = 0;

    public void clear() {
        this.size = 0;
    }

    public void push(int value) {
        this.items[this.size] = value;
        this.size++;
        // Growth happens right after the push that fills the array, so items always has a free
        // slot for the next push.
        if (this.size == this.capacity) {
            this.capacity *= 2;
            int[] values = new int[this.capacity];
            System.arraycopy(this.items, 0, values, 0, this.size);
            this.items = values;
        }
    }

    /**
     * Callers must make sure the stack is non-empty; pop and peek do no bounds check, and clear
     * only resets size.
     */
    public int pop() {
        int[] iArr = this.items;
        int i = this.size - 1;
        this.size = i;
        return iArr[i];
    }

    public int peek() {
        return this.items[this.size - 1];
    }

    public int size() {
        return this.size;
    }
}
