package AlvaTia;

/**
 * Command that asks the server for its version (ServerInfoCommand).
 */
public enum ServerInfoCommand {
    BuildInfo,
    Hello,
    IsMaster
}
