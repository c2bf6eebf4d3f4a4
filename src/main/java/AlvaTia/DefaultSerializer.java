/*
 * A BaseSerializer fixed to DEFAULT_FORMAT by its constructor.
 */
package AlvaTia;

class DefaultSerializer extends BaseSerializer {

	public DefaultSerializer() {
		super(DEFAULT_FORMAT);
	}

}
