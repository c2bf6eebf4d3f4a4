/*
 * Parses a MIME message from its header text and body bytes, first decoding the body by its
 * Content-Encoding header when asked to. The constructor runs a MessageParser over the content and
 * unwraps a multipart/signed message to its first part. It then takes the first text part as the
 * text body and the first message/disposition-notification part as the notification. From that
 * notification it reads the Received-Content-MIC value and the Original-Message-ID, with angle
 * brackets removed. The getters expose the stored results.
 */
package AlvaTia;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class MimeMessage extends BaseEntity
{
    private String dispositionNotification = "";
    private String textBody = "";
    private String micValue = "";
    private String originalMessageId = "";
    private String content = "";
    private byte[] bytes = DEFAULT_BYTES;
    private String tag = "";
    private boolean signed = false;
    private String protocol = "";
    private Vector parts = new Vector();
    private int reserved = 0;

    public MimeMessage()
    {
    }

    MimeMessage(String text, byte[] data, boolean decodeContent)
    {
        // Decoding runs only when asked for and header text is present; if the decode fails, the
        // original text and bytes are kept.
        if (decodeContent && !NameUtil.isEmpty(text))
        {
            Vector headers = new Vector();
            MimeHeaders.parseInto(headers, text);
            Header header = MimeHeaders.findHeader(headers, "Content-Encoding");
            if (header != null)
            {
                ByteArrayOutputStream decodedStream = new ByteArrayOutputStream();
                boolean decoded = ContentDecoder.decode(data, header.getValue(), decodedStream);
                if (decoded)
                {
                    data = decodedStream.toByteArray();
                    // Once decoded, Content-Encoding is dropped and any Content-Length is
                    // rewritten to the decoded size, e.g. 300 decoded bytes give Content-Length
                    // 300, so the rebuilt header text matches the body.
                    headers.removeElement(header);
                    Header lengthHeader = MimeHeaders.findHeader(headers, "Content-Length");
                    if (lengthHeader != null)
                    {
                        lengthHeader.setValue((new StringBuffer(String.valueOf(data.length))).toString());
                    }
                    text = MimeHeaders.joinHeaders(headers);
                }
            }
        }
        // The header text and bytes, decoded or not, are stored before parsing.
        content = text;
        bytes = data;
        MessageParser parser = new MessageParser(null, new Object());
        parser.setContentType(content);
        parser.setData(bytes);
        parser.parse();
        content = parser.getContentType();
        parts.clear();
        parts.addAll(parser.getParts());
        // Case-insensitive substring match on the whole content text.
        signed = content.toLowerCase().indexOf("multipart/signed") != -1;
        if (signed)
        {
            protocol = "";
            Vector signedHeaders = new Vector();
            MimeHeaders.parseInto(signedHeaders, content);
            String contentType = HeaderUtil.getHeader(signedHeaders, "Content-Type");
            String parameters = contentType.substring(contentType.indexOf(";") + 1);
            Vector parameterList = ParameterParser.parseParameters(parameters);
            // If protocol appears more than once, the last value wins.
            for (int j = 0; j < parameterList.size(); j++)
            {
                ParameterParser parameter = (ParameterParser)parameterList.elementAt(j);
                if (parameter.hasName("protocol"))
                {
                    protocol = parameter.getValue();
                }
            }

            // The parser is re-pointed at the first part's content type and body, so the loops
            // below walk that inner part instead of the outer multipart.
            parser.parsePart(0);
            MimePart signedPart = parser.getPart(0);
            parser.setContentType(signedPart.getContentType());
            parser.setData(signedPart.getBody());
            parser.parse();
        }
        // Every part is parsed before the searches below read MIME types and bodies.
        for (int i = 0; i < parser.getPartList().size(); i++)
        {
            parser.parsePart(i);
        }

        for (int k = 0; k < parser.getPartList().size(); k++)
        {
            if (parser.getPart(k).getMimeType().toLowerCase().startsWith("text/"))
            {
                textBody = NameUtil.decodeText(parser.getPart(k).getBody());
                break;
            }
        }

        for (int l = 0; l < parser.getPartList().size(); l++)
        {
            if (parser.getPart(l).getMimeType().toLowerCase().equals("message/disposition-notification"))
            {
                dispositionNotification = NameUtil.decodeText(parser.getPart(l).getBody());
                break;
            }
        }

        Vector notificationHeaders = new Vector();
        MimeHeaders.parseInto(notificationHeaders, dispositionNotification);
        micValue = HeaderUtil.getHeader(notificationHeaders, "Received-Content-MIC");
        String messageId = HeaderUtil.getHeader(notificationHeaders, "Original-Message-ID");
        // Strips one leading '<' and one trailing '>', so '<abc@host>' becomes 'abc@host'.
        int start = 0;
        int end = messageId.length();
        if (messageId.startsWith("<"))
        {
            start++;
        }
        if (messageId.endsWith(">"))
        {
            end--;
        }
        originalMessageId = messageId.substring(start, end);
    }

    public String getContent()
    {
        return content;
    }

    public byte[] getBytes()
    {
        return bytes;
    }

    public String getDispositionNotification()
    {
        return dispositionNotification;
    }

    public String getOriginalMessageId()
    {
        return originalMessageId;
    }

    public boolean isSigned()
    {
        return signed;
    }

    public String getProtocol()
    {
        return protocol;
    }

    /**
     * The tag is set only by the caller; parsing never touches it.
     */
    public void setTag(String s)
    {
        tag = s;
    }

    public String getTag()
    {
        return tag;
    }
}
