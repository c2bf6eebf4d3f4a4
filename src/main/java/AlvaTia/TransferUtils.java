/*
 * Static helpers for an Odette file-transfer session. They turn numeric protocol codes into
 * two-digit strings or readable texts for logs and errors, map certificate command names to
 * numbers, pick a buffer size from a vendor id, and create or delete the local files a transfer
 * writes to. The methods keep no state, and the only call between them is parseFileErrorText
 * handing its parsed number to getFileErrorText. createUniqueFile is the only method that
 * synchronizes, on a lock object the caller passes in, so its naming steps are serialised only
 * among callers that share that object.
 */
package AlvaTia;

import java.io.File;

// ODETTE 协议相关的工具方法
class TransferUtils {
    /**
     * 格式化为两位代码
     * @return 01-12，超出范围返回 99
     */
    public static String formatMonth(int month) {
        // Single digits get a leading zero: 3 gives "03", 11 gives "11", and 0 or 13 give "99".
        if (month >= 1 && month <= 9) {
            return "0" + month;
        }
        if (month >= 10 && month <= 12) {
            return "" + month;
        }
        return "99";
    }
    /**
     * 格式化异常描述
     */
    public static String abortDescription(int code, String message) {
        // A non-empty message always wins and the code is ignored. With a null or empty message
        // the code picks the text, so (4, null) gives "Invalid password.", while 99 and any
        // unlisted code share the same fallback.
        if (message != null && message.length() > 0) {
            return message;
        }
        switch (code) {
            case 1:
                return "Command not recognised.";
            case 2:
                return "Protocol violation.";
            case 3:
                return "User code not known.";
            case 4:
                return "Invalid password.";
            case 5:
                return "Local site emergency close down.";
            case 6:
                return "Command contained invalid data.";
            case 7:
                return "Exchange Buffer size error.";
            case 8:
                return "Resources not available.";
            case 9:
                return "Time out.";
            case 10:
                return "Mode or capabilities incompatible.";
            case 11:
                return "Invalid challenge response.";
            case 12:
                return "Secure authentication requirements incompatible.";
            case 99:
                return "Unspecified Abort code.";
            default:
                return "Unspecified Abort code.";
        }
    }

    /**
     * 格式化为两位代码，超出范围返回 99
     */
    public static String formatDayCode(int day) {
        try {
            // Values 1 to 6 get a leading zero and 10 to 20 are returned as they are; everything
            // else, including 0 and 7 to 9, gives "99". For example, 5 gives "05", 15 gives "15"
            // and 8 gives "99".
            if (day >= 1 && day <= 6) {
                return "0" + day;
            }
            if (day < 10 || day > 20) {
                return "99";
            }
            return "" + day;
        }
        catch (Exception e) {
            return "99";
        }
    }

    /**
     * 格式化错误码
     */
    public static String parseFileErrorText(String fileError) {
        // Null or empty input is treated as "99", which maps to "Unspecified reason.". Text that
        // is not an integer comes back unchanged, so "X1" returns "X1". A numeric but unlisted
        // code such as "7" returns the empty string from getFileErrorText.
        if (fileError == null || fileError.length() == 0) {
            fileError = "99";
        }
        try {
            return getFileErrorText(Integer.parseInt(fileError));
        }
        catch (Exception e) {
            return fileError;
        }
    }

    /**
     * 获取错误码对应代表的描述
     */
    public static String getFileErrorText(int code) {
        // Covers codes 1 to 6, 10 to 20 and 99; any other code yields an empty string, not null.
        switch (code) {
            case 1:
                return "Invalid filename.";
            case 2:
                return "Invalid destination.";
            case 3:
                return "Invalid origin.";
            case 4:
                return "Storage record format not supported.";
            case 5:
                return "Maximum record length not supported.";
            case 6:
                return "File size is too big.";
            case 10:
                return "Invalid record count.";
            case 11:
                return "Invalid byte count.";
            case 12:
                return "Access method failure.";
            case 13:
                return "Duplicate file.";
            case 14:
                return "File direction refused.";
            case 15:
                return "Cipher suite not supported.";
            case 16:
                return "Encrypted file not allowed.";
            case 17:
                return "Unencrypted file not allowed.";
            case 18:
                return "Compression not allowed.";
            case 19:
                return "Signed file not allowed.";
            case 20:
                return "Unsigned file not allowed.";
            case 99:
                return "Unspecified reason.";
            default:
                return "";
        }
    }

    /**
     * 获取错误码详细描述
     */
    public static String getFileErrorDetail(int code) {
        // Same texts as getFileErrorText for shared codes, plus 21 to 23 for signature, decryption
        // and decompression failures; other codes give an empty string.
        switch (code) {
            case 1:
                return "Invalid filename.";
            case 2:
                return "Invalid destination.";
            case 3:
                return "Invalid origin.";
            case 4:
                return "Storage record format not supported.";
            case 5:
                return "Maximum record length not supported.";
            case 6:
                return "File size is too big.";
            case 10:
                return "Invalid record count.";
            case 11:
                return "Invalid byte count.";
            case 12:
                return "Access method failure.";
            case 13:
                return "Duplicate file.";
            case 14:
                return "File direction refused.";
            case 15:
                return "Cipher suite not supported.";
            case 16:
                return "Encrypted file not allowed.";
            case 17:
                return "Unencrypted file not allowed.";
            case 18:
                return "Compression not allowed.";
            case 19:
                return "Signed file not allowed.";
            case 20:
                return "Unsigned file not allowed.";
            case 21:
                return "Invalid file signature.";
            case 22:
                return "File decryption failure.";
            case 23:
                return "File decompression failure.";
            case 99:
                return "Unspecified reason.";
            default:
                return "";
        }
    }

    /**
     * 获取错误详细描述
     * @param code 错误码
     */
    public static String getTransferErrorText(int code) {
        // The fallback is set before the switch, so any unlisted code keeps it, for example 7
        // gives "Unknown reason(7)". The numbering differs from the file error tables: 11 here
        // means an invalid file name, while getFileErrorText(11) means an invalid byte count.
        String text = "Unknown reason(" + code + ")";
        switch (code) {
            case 3:
                text = "User code not known";
                break;
            case 4:
                text = "Invalid password";
                break;
            case 9:
                text = "Unspecified reason";
                break;
            case 11:
                text = "Invalid file name";
                break;
            case 12:
                text = "Invalid destination";
                break;
            case 13:
                text = "Invalid origin";
                break;
            case 14:
                text = "Invalid storage record format.";
                break;
            case 15:
                text = "Maximum record length not supported.";
                break;
            case 16:
                text = "File size too big.";
                break;
            case 20:
                text = "Invalid record count.";
                break;
            case 21:
                text = "Invalid byte count.";
                break;
            case 22:
                text = "Access method failure.";
                break;
            case 23:
                text = "Duplicate file.";
                break;
            case 24:
                text = "File direction refused.";
                break;
            case 25:
                text = "Cipher suite not supported.";
                break;
            case 26:
                text = "Encrypted file not allowed.";
                break;
            case 27:
                text = "Unencrypted file not allowed.";
                break;
            case 28:
                text = "Compression not allowed.";
                break;
            case 29:
                text = "Signed file not allowed.";
                break;
            case 30:
                text = "Unsigned file not allowed";
                break;
            case 31:
                text = "File signature not valid.";
                break;
            case 32:
                text = "File decompression failed.";
                break;
            case 33:
                text = "File decryption failed.";
                break;
            case 34:
                text = "File processing failed.";
                break;
            case 35:
                text = "Not delivered to recipient.";
                break;
            case 36:
                text = "Not acknowledged by recipient.";
                break;
            case 50:
                text = "Transmission stopped by the operator.";
                break;
            case 90:
                text = "File size incompatible with recipient's protocol version.";
                break;
            case 99:
                text = "Unspecified reason.";
                break;
        }
        return text;
    }

    /**
     * 获取证书指令代码
     * @param command 指令名
     */
    public static int certificateCommandCode(String command) {
        // Matching is exact and case-sensitive, and a null command throws NullPointerException
        // from equals. Any other name returns -1.
        if (command.equals("ODETTE_CERTIFICATE_REQUEST")) {
            return 0;
        }
        if (command.equals("ODETTE_CERTIFICATE_REPLACE")) {
            return 1;
        }
        if (command.equals("ODETTE_CERTIFICATE_DELIVER")) {
            return 2;
        }
        return -1;
    }

    /**
     * Get details of an Odette command
     */
    public static String getCommandName(int commandCode) {
        // Starts from the decimal text of the code, so an unlisted code such as 99 comes back as
        // "99".
        String name = "" + commandCode;
        switch (commandCode) {
            case 50:
                name = "SFPA (Start File Positive Answer)";
                break;
            case 51:
                name = "SFNA (Start File Negative Answer)";
                break;
            case 52:
                name = "EFPA (End File Positive Answer)";
                break;
            case 53:
                name = "EFNA (End File Negative Answer)";
                break;
            case 65:
                name = "AUCH (Authentication Challenge)";
                break;
            case 67:
                name = "CDT (Set Credit)";
                break;
            case 68:
                name = "DATA (Data Exchange Buffer)";
                break;
            case 69:
                name = "EERP (End to End Response)";
                break;
            case 70:
                name = "ESID (End Session)";
                break;
            case 72:
                name = "SFID (Start File)";
                break;
            case 73:
                name = "SSRM (Start Session Ready Message)";
                break;
            case 74:
                name = "SECD (Security Change Direction)";
                break;
            case 78:
                name = "NERP (Negative End Response)";
                break;
            case 80:
                name = "RTR (Ready To Receive)";
                break;
            case 82:
                name = "CD (Change Direction)";
                break;
            case 83:
                name = "AURP (Authentication Response)";
                break;
            case 84:
                name = "EFID (End File)";
                break;
            case 88:
                name = "SSID (Start Session)";
                break;
        }
        return name;
    }

    /**
     * 根据文件夹 文件名创建唯一的文件夹 文件名
     * @throws AuthException
     */
    public static String createUniqueFile(final String externalDir, String externalFileName, final Object lockSet) throws AuthException {
        // All steps run under the caller's lock. A temp file is created and moved into externalDir
        // when one is given, then renamed to the last component of externalFileName when one is
        // given; the file is deleted and only its path is returned. Any failed move deletes the
        // temp file and throws AuthException 304. A null externalDir or externalFileName fails at
        // length().
        synchronized (lockSet) {
            File tempName = TempFileFactory.getInstance().createTempFile();
            if (externalDir.length() > 0) {
                final File rootName = new File(PathHelper.combine(externalDir, tempName.getName()));
                if (!FileMover.move(tempName, rootName)) {
                    tempName.delete();
                    throw new AuthException(304, "Failed to create the temporary file \"" + rootName.getName() + "\" in the directory \"" + externalDir + "\".");
                }
                tempName = rootName;
            }
            if (externalFileName.length() > 0) {
                // Only the last path component is kept, so "a/b/out.txt" becomes "out.txt" and the
                // file always lands beside the temp file.
                externalFileName = new File(externalFileName).getName();
                final File finalName = new File(PathHelper.combine(tempName.getParent(), externalFileName));
                // An existing file with the target name is removed first only when no externalDir
                // was given; with a directory, a clash makes the move fail instead.
                if (externalDir.length() == 0 && finalName.exists()) {
                    try {
                        finalName.delete();
                    }
                    catch (Exception ex) {
                    }
                }
                if (!FileMover.move(tempName, finalName)) {
                    tempName.delete();
                    throw new AuthException(304, "Failed to create the temporary file \"" + finalName.getName() + "\" in the directory \"" + externalDir + "\".");
                }
                tempName = finalName;
            }
            final String path = tempName.getAbsolutePath();
            // The file is deleted before returning, so the caller gets a free path, not an
            // existing file.
            tempName.delete();
            // Without a requested file name, the current time in milliseconds is appended to the
            // temp path to form the returned name.
            return (externalFileName.length() > 0) ? path : (path + System.currentTimeMillis());
        }
    }

    /**
     * 根据不同的环境返回不同的缓存大小
     */
    public static int adjustBufferSize(int myVendorId, boolean hasFileErrorAttrib, int DefaultBufferSize) {
        // Vendor ids 0 and 1 always get 0. Other vendors get 0 when hasFileErrorAttrib is set, and
        // vendors 2 and 3 turn a default of 0 into 4096; otherwise the default passes through. For
        // example, (2, false, 0) gives 4096, (5, false, 0) gives 0 and (5, false, 8192) gives
        // 8192.
        int size = DefaultBufferSize;
        if (myVendorId != 0 && myVendorId != 1) {
            if (hasFileErrorAttrib) {
                size = 0;
            }
            else if ((myVendorId == 2 || myVendorId == 3) && DefaultBufferSize == 0) {
                size = 4096;
            }
        }
        else {
            size = 0;
        }
        return size;
    }

    /**
     * 删除指定文件
     */
    public static void deleteFile(final String fileName) {
        // The boolean result of File.delete is ignored and exceptions are swallowed, so a missing
        // or locked file is silently left as it is.
        try {
            new File(fileName).delete();
        }
        catch (Exception ex) {}
    }
}
