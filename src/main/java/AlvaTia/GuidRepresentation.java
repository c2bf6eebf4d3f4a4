package AlvaTia;

/**
 * Byte order of legacy UUID values (LegacyGuidRepresentation).
 */
public enum GuidRepresentation {
    Standard,
    CSharpLegacy,
    JavaLegacy,
    PythonLegacy
}
