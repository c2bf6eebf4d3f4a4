package AlvaTia;

/**
 * A server as its hello reply describes it: address, primary or secondary, tags and set name.
 */
final class ServerDescription {
  public final String name;
  public final String address;
  public final ServerType type;
  public final TagSet tags;
  public final String setName;

  public ServerDescription(String name, String address, ServerType type, TagSet tags) {
    this(name, address, type, tags, null);
  }

  public ServerDescription(String name, String address, ServerType type, TagSet tags, String setName) {
    this.name = name;
    this.address = address;
    this.type = type;
    this.tags = tags;
    this.setName = setName;
  }
}
