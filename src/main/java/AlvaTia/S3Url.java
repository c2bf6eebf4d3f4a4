package AlvaTia;

class S3Url {
    public static final String[] PREFIXES = {"s3://"};

    private final String bucket;
    private final String key;

    private S3Url(String bucket, String key) {
        this.bucket = bucket;
        this.key = key;
    }

    public static S3Url parse(String url) throws Exception {
        String urlLowerCase = StringUtils.toLowerCase(url);

        int prefixStart = -1;
        for (int i = 0; i < PREFIXES.length; i++) {
            int pos = urlLowerCase.indexOf(StringUtils.toLowerCase(PREFIXES[i]));
            if (pos != -1) {
                prefixStart = pos + PREFIXES[i].length();
                break;
            }
        }

        if (prefixStart == -1) {
            throw new DriverException("S3Url", "Invalid S3 Url: " + url);
        }

        // Cut from url rather than the lowercased copy, so case is kept.
        String path = url.substring(prefixStart);
        int pos = path.indexOf('/');
        if (pos == -1) {
            // no key part, only the bucket
            return new S3Url(path, "");
        }

        return new S3Url(path.substring(0, pos), path.substring(pos + 1));
    }

    public String getBucket() {
        return bucket;
    }

    public String getKey() {
        return key;
    }

    public static boolean startsWithAny(String url, String[] prefixes) {
        for (int i = 0; i < prefixes.length; i++) {
            String urlLowerCase = StringUtils.toLowerCase(url);
            String prefixLowerCase = StringUtils.toLowerCase(prefixes[i]);
            if (urlLowerCase.startsWith(prefixLowerCase) && urlLowerCase.length() > prefixLowerCase.length()) {
                return true;
            }
        }
        return false;
    }
}
