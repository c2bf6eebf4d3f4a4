/*
 * Growable last-in, first-out stack of ints, backed by an array that starts with 16 slots.
 */
package AlvaTia;

class IntStack {
     private int[] values = new int[16];

     private int capacity = 16;

     private int size = 0;

     public void clear() {
          size = 0;
     }

     /**
      * Grows right after a store fills the array, doubling capacity so the next push always has a
      * free slot; the 16th push grows it to 32.
      */
     public void push(int value) {
          values[size++] = value;

          if (size == capacity) {
               capacity *= 2;
               int[] tmp = new int[capacity];
               System.arraycopy(values, 0, tmp, 0, size);
               values = tmp;
          }
     }

     /**
      * Neither pop nor peek checks depth, so on an empty stack both throw
      * ArrayIndexOutOfBoundsException.
      */
     public int pop() {
          return values[--size];
     }

     public int peek() {
          return values[size - 1];
     }

     public int depth() {
          return size;
     }
}
