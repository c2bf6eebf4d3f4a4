package AlvaTia;

/**
 * Parses a WWW-Authenticate digest challenge and builds the matching
 * Authorization header.
 */
class DigestAuth {
    public void reset() {
        realm = "";
        qop = "";
        nonce = "";
        opaque = "";
        algorithm = "MD5";
        cnonce = "";
        nonceCount = 0;
    }

    public void clear() {
        reset();

        username = "";
        password = "";
        uri = "";
        method = "";
        entityBody = new byte[0]; // empty array
    }

    public DigestAuth() {
        clear();
    }

    /**
     * Sets the credentials used to compute the digest response.
     */
    public void setCredentials(String user, String pass) {
        username = user;
        password = pass;
    }

    /**
     * Sets up the request data.
     */
    public void setRequest(String m, String u, byte[] ent) {
        method = m;
        uri = u;
        entityBody = ent;

        // treat null as a zero length byte array for empty entity body
        if (entityBody == null)
            entityBody = new byte[0];
    }

    /**
     * Parses a WWW-Authenticate HTTP header to build an authorization header.
     */
    public void parseChallenge(String challenge) {
        reset();

        // pull out digest algorithm parameters

        qop = extractParam(challenge, "qop");
        algorithm = extractParam(challenge, "algorithm");
        if (algorithm.length() == 0)
            algorithm = "MD5";

        realm = extractParam(challenge, "realm");
        nonce = extractParam(challenge, "nonce");
        opaque = extractParam(challenge, "opaque");

        // extract quality of protection to choose from several possible values

        if (qop.length() > 0) {
            String[] options = ByteUtils.split(qop, ",", true);

            qop = "";
            for (int i = 0; i < options.length; i++) {
                if (options[i].equals("auth") || options[i].equals("auth-int")) {
                    qop = options[i];
                    break;
                }
            }
        }

        // generate the cnonce using the challenge parameters

        if (qop.length() > 0 && !cnonce.startsWith("*")) {
            cnonce = qop + algorithm + realm + nonce + opaque
                    + System.currentTimeMillis();
            cnonce = hashHex(6, cnonce); // 6 = MD5
            nonceCount = 0;
        }
    }

    /**
     * Computes the response hash for the digest challenge.
     */
    public String computeResponse() {
        // strip cnonce identifier

        String local_cnonce = cnonce;
        if (local_cnonce.startsWith("*"))
            local_cnonce = local_cnonce.substring(1);

        // construct initial substring

        int algorithm_id = -1; // sentinel
        String ha1;
        String ha2;
        String response;

        if (algorithm.startsWith("MD5")) {
            algorithm_id = 6; // MD5 digest in ByteUtils.transform
            ha1 = username + ":" + realm + ":" + password;

            if (algorithm.equals("MD5-sess"))
                ha1 = hashHex(algorithm_id, ha1) + ":" + nonce + ":"
                        + local_cnonce;
        } else
            ha1 = "";

        ha1 = hashHex(algorithm_id, ha1);

        // generate ha2 depending upon quality of protection

        ha2 = method + ":" + uri;

        if (qop.equalsIgnoreCase("auth-int"))
            ha2 += ":" + hashHex(algorithm_id, ByteUtils.bytesToString(entityBody));

        ha2 = hashHex(algorithm_id, ha2);

        // compute response directly or indirectly from quality of protection

        response = nonce + ":";

        if (qop.length() > 0) {
            String nc = ByteUtils.bytesToString(ByteUtils.transform(8,
                    ByteUtils.intToBytes(nonceCount, 4)));
            response += nc + ":" + local_cnonce + ":" + qop + ":";
        }

        response += ha2;

        return hashJoined(algorithm_id, ha1, response);
    }

    /**
     * Builds a valid authorization header.
     */
    public String buildHeader() {
        // can't build header without some required information

        if (username.length() == 0 || nonce.length() == 0)
            return "";

        // build Digest header

        StringBuffer buffer = new StringBuffer("Digest username=\"" + username
                + "\"");
        buffer.append(", realm=\"" + realm + "\"");
        if (qop.length() > 0)
            buffer.append(", qop=\"" + qop + "\"");
        buffer.append(", algorithm=\"" + algorithm + "\"");
        buffer.append(", uri=\"" + uri + "\"");
        buffer.append(", nonce=\"" + nonce + "\"");

        // encode nonce count

        if (qop.length() > 0) {
            byte[] bnc = ByteUtils.transform(8,
                    ByteUtils.intToBytes(++nonceCount, 4));
            buffer.append(", nc=" + ByteUtils.bytesToString(bnc));
        }

        // strip cnonce identifier

        String local_cnonce = cnonce;
        if (local_cnonce.startsWith("*"))
            local_cnonce = local_cnonce.substring(1);

        if (qop.length() > 0)
            buffer.append(", cnonce=\"" + local_cnonce + "\"");
        buffer.append(", response=\"" + (computeResponse()) + "\"");
        if (opaque.length() > 0)
            buffer.append(", opaque=\"" + opaque + "\"");

        return buffer.toString();
    }

    // extracts parameter from authentication header

    private static String extractParam(String challenge, String label) {
        int pos = challenge.indexOf(label + "=");
        if (pos == -1)
            return "";
        pos += label.length() + 1;

        int start = pos;
        int end = -1;

        int level = 0;

        if (challenge.charAt(start) == '"') {
            start++;
            level++;
        }

        for (pos = start; end == -1 && pos < challenge.length(); pos++) {
            switch (challenge.charAt(pos)) {

            case ',':
                if (level == 0)
                    end = pos;
                if (end > 0 && challenge.charAt(end - 1) == '"')
                    end--;
                break;

            case '"':
                level--;
                break;
            }
        }

        // last parameter: drop only a closing quote
        if (end == -1) {
            end = challenge.length();
            if (challenge.charAt(end - 1) == '"')
                end--;
        }

        return challenge.substring(start, end);
    }

    // computes the hash string for the given digest option

    private static String hashHex(int option, String input) {
        return ByteUtils.bytesToString(ByteUtils.transform(8,
                ByteUtils.transform(option, ByteUtils.stringToBytes(input))));
    }

    // concatenate a set of strings delimited with colons and produce a hash

    private static String hashJoined(int option, String x, String y) {
        return hashHex(option, x + ":" + y);
    }

    // **** state parameters received from server challenge

    private String realm = ""; // realm given by server
    private String qop = ""; // quality of protection given by server
    private String nonce = ""; // nonce given by server
    private String opaque = ""; // opaque data given by server
    private String algorithm = ""; // algorithm given by server
    private String cnonce = ""; // client generated nonce
    private int nonceCount = 0; // nonce count incremented with each request

    // **** state parameters sent with client authorization header

    private String username = ""; // username of subject requesting access
    private String password = ""; // password of subject requesting access
    private String uri = ""; // requested resource given by client
    private String method = ""; // HTTP request method

    // byte array representing entity body

    private byte[] entityBody = new byte[0];
}
