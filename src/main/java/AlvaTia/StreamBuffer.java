package AlvaTia;

import java.util.Arrays;
import java.util.Hashtable;

/** 
 Buffers length-prefixed packets for the current data object and
reassembles incoming packets before passing them on to the session.
 */
class StreamBuffer extends StreamControl { 
  private static final int HEADER_SIZE = 4; 
  
  private Session session = null; 
  private MessageListener listener = null; 
  private Hashtable pending = new Hashtable(); 
  
  private boolean active = false; 
  // Packets written while the stream has not been started.
  private ByteArrayBuilder buffer = new ByteArrayBuilder(); 
  private boolean autoFlush = false; 
  
  public StreamBuffer(Object listener, Object owner, Session session) {
    super(null, owner); 
    this.session = session; 
    if (listener instanceof MessageListener) { 
      this.listener = (MessageListener)listener; 
    }
  }

  public void setAutoFlush(boolean autoFlush) {
    this.autoFlush = autoFlush;
  }

  public boolean isActive() { 
    return this.active; 
  }
  
  public void setActive(boolean active) {
    if (isActive() && active) { 
      throw new AuthException(104, "Control is already Active."); 
    }

    this.active = active; 
    pending = new Hashtable(); 

    if (!active) { 
      sendStatus(false); 
    }
  }

  public void write(byte[] buf, int len) throws AuthException {
    if (buf == null || len == 0) { 
      return; 
    }
    
    // Prefix the packet with its length so the receiving side can tell
    // when it has a complete packet.
    byte[] size = NameUtil.intToBytes(len); 
    byte[] pkt = NameUtil.concat(size, buf); 
    len += HEADER_SIZE;
    
    String db = session.getObjectName(); 
    int instance = session.getInstanceId();

    setStatusCode(0);

    // Check whether this is a new instance of a dataobject.
    if (isStarted()) {
      if (!getObjectName().equals(db) || getInstanceId() != instance) {
        // Send the previous dataobject.
        sendStatus(false);
        
        // Setup to start a new dataobject.
        setObjectName(db);
        setInstanceId(instance); 

        if (autoFlush) {
          resetState();
        } else {
          sendStatus(true);
        }
      }
    } else {
      addHeader(session.getPrimaryHeader()); 
      addHeader(session.getSecondaryHeader()); 
      setObjectName(db); 
      setInstanceId(instance);

      if (autoFlush) {
        resetState();
      } else { 
        sendStatus(true); 
      }
    }
    
    if (isStarted()) { 
      // Write the bytes we just received. 
      writePacket(pkt, 0, len);
    } else {
      // Cache the packet until the status has been sent.
      buffer.append(pkt, 0, len);         
    }
  }
  
  /** 
   Sends the status of the current dataobject, providing the
  specified value for the 'complete' parameter.
   */
  private void sendStatus(boolean complete) {
    setOffset(session.getStartOffset()); 
    setComplete(complete); 
  }
  
  private void resetState() {
    setLength(0);
    setOffset(0); 
    setComplete(true); 
  }
  
  
  /** 
   Buffers the packet until we have a full dataobject to send onto the
  appropriate control.
   */
  private void bufferPacket(byte[] packet, String store, int id) {
    
    String key = store + ":" + id; 
    ByteArrayBuilder buffer = null; 
    if (!pending.containsKey(key)) {
      buffer = new ByteArrayBuilder(); 
      MapUtil.put(pending, key, buffer); 
    } else {
      buffer = (ByteArrayBuilder)MapUtil.get(pending, key); 
    }
    
    buffer.appendAll(packet); 
    int len = NameUtil.readInt(buffer.toByteArray(), 0, HEADER_SIZE); 
    
    if (buffer.length() >= len + HEADER_SIZE) { 
      session.deliver(Arrays.copyOfRange(buffer.toByteArray(), HEADER_SIZE, HEADER_SIZE + len), store, id); 
      buffer.remove(0, len + HEADER_SIZE); 
    }
  }
  
  @Override
  public void onStatus(int status, String data) { 
    if (status == 0) { 
      setOffset(session.getStartOffset()); 
    }
  }
  
  @Override
  public void writeBytes(byte[] data, boolean complete) {
    // Packets are reassembled per data object; the complete flag is
    // not used.
    bufferPacket(data, getObjectName(), getInstanceId()); 
  }
  
  @Override
  public void notifyListener(int action, String item) {
    if (listener != null) listener.addMessage(action, item); 
  }
  
  @Override
  public void flush() {
    if (buffer != null && buffer.length() > 0) { 
      sendData(buffer.toByteArray()); 
      buffer.clear();
    }
  }
}
