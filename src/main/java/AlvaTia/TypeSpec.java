package AlvaTia;

/**
 * Holds a type code together with its flags and mode.
 *
 */
class TypeSpec {
    public int type = 0;
    public int flags = 0;
    public int mode = 1;

    public TypeSpec(int type) {
        this.type = type;
        if (this.type == 1) {
            this.mode = 3;
        }
    }
}
