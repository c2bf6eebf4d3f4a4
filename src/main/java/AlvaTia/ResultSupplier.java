/*
 * Supplies the next AbstractOperation on demand; fetch may throw any exception.
 */
package AlvaTia;

interface ResultSupplier {

	AbstractOperation fetch() throws Exception;

}
