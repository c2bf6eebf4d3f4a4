package AlvaTia;

/**
 * Entity holding a text value that defaults to the empty string; clone delegates to BaseEntity.
 */
public class TextValue extends BaseEntity {
    private String text;

    public TextValue(String text) {
        this.text = text;
    }

    public TextValue() {
        this.text = "";
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
