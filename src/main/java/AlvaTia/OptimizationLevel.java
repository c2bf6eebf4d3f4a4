/*
 * Three ordered levels, from Inactive through ValuePropagation to Optimized.
 */
package AlvaTia;

enum OptimizationLevel {
	/**
     * No optimizations
     */
	Inactive,
	ValuePropagation,
	Optimized
}
