package AlvaTia;

/**
 * One name=value entry of a connection string.
 */
final class Property {
    final String name;
    final String value;

    Property(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
