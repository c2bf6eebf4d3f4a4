/*
 * Pairwise settings configured with 4, 5, false, then level 3.
 */
package AlvaTia;

class PairwiseDefaults extends PairwiseSettings {
    public PairwiseDefaults() {
        this.configure(4, 5, false);
        this.level = 3;
    }
}
