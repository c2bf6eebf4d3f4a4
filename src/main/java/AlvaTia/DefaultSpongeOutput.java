/*
 * Sponge output preset to 256 default bits, 512 output bits and 136-byte rate.
 */
package AlvaTia;

public class DefaultSpongeOutput extends SpongeOutput {
    public DefaultSpongeOutput() {
        super.defaultBits = 256;
        super.outputBits = 512;
        super.rateBytes = 136;
    }
}
