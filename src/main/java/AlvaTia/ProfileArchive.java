package AlvaTia;

/**
 * An archive of a connection profile's resources (its hierarchy JSON files, ...).
 */
public interface ProfileArchive {
    /** The text of an entry; when mustExist is false a missing entry answers null. */
    String readEntry(String path, boolean mustExist) throws Exception;
}
