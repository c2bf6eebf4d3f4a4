package AlvaTia;

/**
 * The ReadPreference connection property: which replica set member serves reads.
 */
enum ReadPreference {
  Primary,
  Secondary,
  PrimaryPreferred,
  SecondaryPreferred,
  Nearest
}
