package AlvaTia;

/**
 * Names the JAAS login of the Kerberos client (KerberosTokenProvider).
 */
class KerberosLogin {
}
