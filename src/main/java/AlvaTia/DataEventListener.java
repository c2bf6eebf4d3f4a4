/*
 * Callback interface for a stream of events: key/value pairs and records, each with an end call,
 * lists, comments, status codes, and start, finish, message, warning and error text.
 */
package AlvaTia;

public interface DataEventListener {
    
    void onKeyValue(String empty, String str);
    
    void onKeyValueEnd(String empty, String str);
    
    void onWarning(String str);
    
    void onError(String str);
    
    void onStart(String str);
    
    void onMessage(String str);
    
    void onFinish(String str);
    
    void onStatus(int num, String str);
    
    void onComment(String str);
    
    void onList(String str, String[] strArr);
    
    void onRecord(String str, String str2, String str3, boolean flag);
    
    void onRecordEnd(String str, String str2, String str3, boolean flag);
    
}
