/*
 * Callback contract for result delivery: one method receives bytes with a content type and size,
 * the other a status code and reason.
 */
package AlvaTia;

public interface ResultListener2 {
 
  void onBytes(byte[] buffer, String contentType, int size);
  void onStatus(int status, String reason);
  
}
