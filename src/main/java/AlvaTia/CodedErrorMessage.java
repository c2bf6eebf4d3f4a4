/*
 * AuthException that always carries code 310 with the supplied message.
 */
package AlvaTia;

class CodedErrorMessage extends AuthException {
    public CodedErrorMessage(String string) {
        super(310, string);
    }
}
