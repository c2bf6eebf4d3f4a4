/*
 * Holds a kind code with first and last values, both starting at zero.
 */
package AlvaTia;

class TransferStats {
    int kind;
    long first = 0;
    long last = 0;
}
