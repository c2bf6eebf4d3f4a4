/*
 * Holds a single private name exposed through a read-only getter.
 */
package AlvaTia;

class NamedValue2 {

	private String name;
	
	public String getName() {
		
		return name;
		
	}
	
}
