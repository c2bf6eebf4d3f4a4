package AlvaTia;

/**
 * Case sensitivity of names.
 */
public enum CaseSensitivity {
    CaseInSensitive
}
