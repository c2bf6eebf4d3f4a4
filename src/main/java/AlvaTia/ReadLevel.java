package AlvaTia;

/**
 * Date-time settings of a connection: the custom format text and conversion to GMT.
 */
public class ReadLevel {
    public static final ReadLevel DEFAULT = new ReadLevel();

    private String dateTimeFormat;
    private boolean convertDateTimeToGmt;

    public ReadLevel copy() {
        ReadLevel level = new ReadLevel();
        level.dateTimeFormat = this.dateTimeFormat;
        level.convertDateTimeToGmt = this.convertDateTimeToGmt;
        return level;
    }

    public void setDateTimeFormat(String format) {
        this.dateTimeFormat = format;
    }

    public void setConvertDateTimeToGmt(boolean convert) {
        this.convertDateTimeToGmt = convert;
    }
}
