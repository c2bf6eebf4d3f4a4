package AlvaTia;

/**
 * The role of a replica set member.
 */
enum ServerType {
  PRIMARY,
  SECONDARY
}
