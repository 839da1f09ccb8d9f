/*
 * Frames outgoing messages and parses incoming ones over a socket, using the start block, end
 * block, EOL, ACK and NAK bytes supplied by the TransferContext. sendMessage writes the start
 * block, then the payload from a stream, a file or a byte array, then the end block and EOL. In
 * version 2 it loops on doEvents until the ACK or NAK flag is set. Incoming chunks go through
 * onDataReceived into a four-state parser that can span many calls, with its position kept in
 * state and pendingBuffer. Both directions synchronize on syncLock.
 */
package CalvoRio;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class MllpConnection extends SocketConnectionBase {
  /**
   * An empty name means no output file; it is checked when a message's payload begins.
   */
  private String outputFileName = "";
  /**
   * When set, this stream takes precedence over the output file and the in-memory buffer for
   * received payload.
   */
  private OutputStream receiveStream = null;
  /**
   * Collects payload only when neither a receive stream nor a file is in use; it is cleared at
   * each start block.
   */
  private ByteArrayBuilder receiveBuffer = new ByteArrayBuilder();
  /**
   * The same TransferContext handed to the superclass, kept for block characters, timeouts,
   * logging and events.
   */
  private TransferContext context = null;
  /**
   * Opened per message in state 1 and set back to null after the final chunk, a write failure or a
   * connection error mid-message.
   */
  private OutputStream fileStream = null;
  /**
   * Absolute time in milliseconds, with -1 meaning no deadline. It is refreshed on every received
   * chunk when a timeout is configured.
   */
  private long deadline = -1L;
  /**
   * Running count of payload bytes in the current message: 0 at each start block, and -1 after
   * reset.
   */
  private long receivedBytes = -1L;
  // 0: waiting for a start block, 1: start block seen, 2: reading data, 3: expecting EOL after the end block
  private int state = 0;
  
  /**
   * Send sources are tried in this order: sendStream, then a non-empty sendFileName, then
   * sendData.
   */
  private String sendFileName = "";
  private InputStream sendStream = null;
  private byte[] sendData = DEFAULT_DATA;
  
  /**
   * Both flags are set by parser state 1 when a four-byte ACK or NAK frame arrives, and the
   * version 2 wait loop in sendMessage reads them.
   */
  private boolean ackReceived = false;
  private boolean nakReceived = false;
  /**
   * Holds bytes from the start block onward until at least four are available to compare against
   * the ACK and NAK frames.
   */
  private ByteArrayBuilder pendingBuffer = new ByteArrayBuilder();

  MllpConnection(TransferContext context, Socket socket, Object owner, String connectionId)
  {
    super(context, socket, owner, connectionId);
    this.context = context;
  }

  public void sendMessage() {
    if (!isConnected()) {
      // Error 1117 is raised before any flag or buffer is touched.
      throw new ConfigException(1117, "Action impossible while not connected.");
    }
    

    // The flags are cleared before sending so that an acknowledgement from an earlier exchange
    // cannot end this message's wait.
    this.nakReceived = false;
    this.ackReceived = false;
    
    synchronized (syncLock) {
      this.pendingBuffer.clear();
      this.context.logInfo(getConnectionId(), "Beginning outgoing data transfer.");
      
      
      sendBytes(new byte[] { this.context.getStartBlockChar() });
      

      if (getSendStream() != null) {
        this.context.logDebug(getConnectionId(), "Sending data from the input stream.");
        sendFromStream(getSendStream());
      } else if (getSendFileName().length() > 0) {
        this.context.logDebug(getConnectionId(), "Sending data from the input file \"" + getSendFileName() + "\".");
        sendFromFile(getSendFileName());
      } else {
        this.context.logDebug(getConnectionId(), "Sending data from InputData (" + this.sendData.length + " bytes).");
        sendBytes(getSendData());
      }
      

      // The end block and EOL go out in one write, closing the frame opened by the start block
      // above.
      sendBytes(new byte[] { this.context.getEndBlockChar(), this.context.getEolChar() });
      


      if (this.context.isMllpVersion2()) {
        this.context.logInfo(getConnectionId(), "MLLP version 2 protocol in use; must wait for a commit acknowledgement.");
        
        // The loop checks only the two flags and the connection; a dropped connection ends it with
        // error 1120.
        while ((!this.ackReceived) && (!this.nakReceived)) {
          if (!isConnected()) {
            throw new ConfigException(1120, "Connection dropped by remote host.");
          }
          doEvents();
        }
        
        this.context.logInfo(getConnectionId(), this.ackReceived ? "Received a positive commit acknowledgement (ACK)." : "Received a negative commit acknowledgement (NAK).");
        

        // A NAK is logged first and then raised as error 670, after the whole frame has already
        // been sent.
        if (this.nakReceived) {
          throw new ConfigException(670, "Negative commit acknowledgement (NAK) received from client.");
        }
      }
      

      this.context.logInfo(getConnectionId(), "Sent data successfully.");
    }
  }
  
  @Override
  public void onDataReceived(byte[] data, boolean isReconnect)
  {
    synchronized (syncLock) {
      // The superclass sees the chunk first. The deadline is then pushed forward, and parsing
      // errors go to handleException instead of propagating.
      super.onDataReceived(data, isReconnect);
      
      try
      {
        if (this.context.getTimeout() > 0) {
          setTimeout(this.context.getTimeout());
        }
        

        processReceivedBytes(data);
      } catch (Exception e) {
        handleException(e);
      }
    }
  }
  
  /**
   * i is the read position in the current chunk. Each case consumes some bytes, moves i and may
   * change state, and state survives between calls so a message can arrive in any number of
   * chunks.
   */
  private void processReceivedBytes(byte[] data) throws Exception { this.context.logDebug(getConnectionId(), "Receiving " + data.length + " bytes of data.");
    int i = 0;
    byte[] segment;
    while (i < data.length) {
        switch (this.state)
        {

        case 0: 
          // This searches from i, not from 0, so bytes already consumed earlier in the chunk are
          // never matched again.
          int blockIndex = indexOfByte(data, this.context.getStartBlockChar(), i);
          

          // Bytes ahead of the start block are reported as error 671 with a hex dump and then
          // discarded.
          if (blockIndex != i)
          {
            segment = blockIndex < 0 ? StringUtil.subArray(data, i, data.length - i) : StringUtil.subArray(data, i, blockIndex - i);
            


            this.context.fireError(getConnectionId(), 671, "Data received prior to receiving a start block character; ignoring... (HexEncoded Data: " + StringUtil.toHex(segment) + ").");
            

            this.context.logInfo(getConnectionId(), "Data received prior to receiving a start block character; ignoring... (HexEncoded Data: " + StringUtil.toHex(segment) + ").");
            

            // If no start block appears at all, the rest of the chunk is dropped and the deadline
            // cleared.
            if (blockIndex < 0) {
              this.deadline = -1L;
              return;
            }
          }
          this.context.logDebug(getConnectionId(), "Received a start block character.");
          this.receivedBytes = 0L;
          this.receiveBuffer.clear();
          

          // i stays on the start block rather than moving past it, because state 1 compares a
          // four-byte window that begins with the start block against the ACK and NAK frames.
          i = blockIndex;
          this.state = 1;
          
          break;
        
        case 1: 
          // an ACK or NAK frame is four bytes long, so gather at least that much before deciding
          if (this.pendingBuffer.length() + data.length - i < 4)
          {


            // Fewer than four bytes are available in total, so they are held in pendingBuffer and
            // the chunk is finished; state stays 1 for the next call.
            this.pendingBuffer.append(StringUtil.subArray(data, i, data.length - i));
            
            i = data.length;
          }
          else
          {
            // Held bytes are merged with the new ones and reading restarts at index 0 of the
            // merged array, which begins with the start block.
            if (this.pendingBuffer.length() > 0) {
              this.pendingBuffer.append(StringUtil.subArray(data, i, data.length - i));
              
              data = this.pendingBuffer.toByteArray();
              this.pendingBuffer.clear();
              i = 0;
            }
            
            // The window is the start block plus the next three bytes. For example, start block,
            // ACK char, end block, EOL equals getAckFrame().
            byte[] frame = StringUtil.subArray(data, i, 4);
            
            if (StringUtil.bytesEqual(frame, getAckFrame())) {
              this.ackReceived = true;
              this.state = 0;
              this.context.fireAcknowledgement(getConnectionId(), true);
              
              i += 4;
            }
            else if (StringUtil.bytesEqual(frame, getNakFrame())) {
              this.nakReceived = true;
              this.state = 0;
              this.context.fireAcknowledgement(getConnectionId(), false);
              
              i += 4;
              
            }
            else
            {
              // Any other window starts a payload message. A file is opened only when a name is
              // set and no receive stream overrides it.
              this.context.fireStartTransfer(getConnectionId());
              

              if ((getOutputFileName().length() > 0) && (getReceiveStream() == null)) {
                this.fileStream = new FileOutputStream(getOutputFileName());
              }
              



              // Only the start block is skipped, so the three bytes just compared are read again
              // in state 2 as payload.
              i++;
              this.state = 2;
            }
          }
          
          break;
        case 2: 
          blockIndex = indexOfByte(data, this.context.getEndBlockChar(), i);
          

          // Example: the chunk "ABC" followed by the end block, with i=0, gives blockIndex=3 and length=3. The
          // index then moves to 4.
          int length = blockIndex < 0 ? data.length - i : blockIndex - i;
          
          // The segment is counted, reported with the running total through fireTransfer, and
          // written out. The end flag passed to writeReceivedData lets the file close with the
          // last chunk.
          segment = StringUtil.subArray(data, i, length);
          
          this.receivedBytes += length;
          this.context.logDebug(getConnectionId(), "Received " + length + " bytes of data.");
          this.context.fireTransfer(getConnectionId(), this.receivedBytes, segment);
          
          writeReceivedData(segment, blockIndex >= 0);
          
          if (blockIndex >= 0) {
            this.context.logDebug(getConnectionId(), "Received an end block character.");
            this.state = 3;
          }
          
          // i moves past the end block. If the end block is the chunk's last byte, the loop ends
          // and state 3 reads the EOL at index 0 of the next chunk.
          i = blockIndex >= 0 ? blockIndex + 1 : data.length;
          
          break;
        
        case 3: 
          // A one-element array is passed, so fireReadyToCommit can change the decision that is
          // read back below.
          boolean[] commitAccepted = { true };
          // A wrong byte is reported as error 671 and not consumed, so after state returns to 0 it
          // is examined again as a possible start block. The commit decision also starts as false.
          if (data[i] != this.context.getEolChar()) {
            this.context.fireError(getConnectionId(), 671, "An EOL character was not received immediately after the end block character.");
            

            this.context.logInfo(getConnectionId(), "An EOL character was not received immediately after the end block character.");
            
            commitAccepted = new boolean[] { false };
          } else {
            this.context.logDebug(getConnectionId(), "Received an EOL character.");
            i++;
          }
          

          // The transfer ends whether or not the EOL was correct.
          this.context.fireEndTransfer(getConnectionId());

          // In version 2 the receiver replies with an ACK or NAK frame, depending on the EOL check
          // and on whatever fireReadyToCommit left in the array.
          if (this.context.isMllpVersion2()) {
            this.context.fireReadyToCommit(getConnectionId(), commitAccepted);
            
            if (commitAccepted[0]) {
              this.context.logInfo(getConnectionId(), "MLLP version 2 protocol in use; sending positive commit acknowledgement (ACK).");
              writeBytes(getAckFrame());
            } else {
              this.context.logInfo(getConnectionId(), "MLLP version 2 protocol in use; sending negative commit acknowledgement (NAK).");
              writeBytes(getNakFrame());
            }
          }
          
          this.context.logInfo(getConnectionId(), "Received data successfully.");
          this.state = 0;
        }
        
      }
    
    // The deadline is cleared only when a chunk ends between messages; while a message is still
    // open, the deadline set in onDataReceived stays.
    if (this.state == 0) {
      this.deadline = -1L;
    }
  }
  
  /**
   * Payload goes to the receive stream if set, else to an open file, else to receiveBuffer.
   */
  private void writeReceivedData(byte[] data, boolean lastChunk) throws Exception {
    if (getReceiveStream() != null) {
      this.context.logInfo(getConnectionId(), "Writing received data to the output stream.");
      getReceiveStream().write(data);
    }
    else if (this.fileStream != null) {
      try {
        this.context.logInfo(getConnectionId(), "Writing received data to the output file \"" + getOutputFileName() + "\").");
        this.fileStream.write(data);
      } catch (Exception e) {
        // On a write failure the file is closed quietly, nulled and the error rethrown; the
        // finally below then sees null and does not close it again.
        try {
          this.fileStream.close();
        } catch (Exception ignored) {} finally {
          this.fileStream = null;
        }
        throw e;
      } finally {
        // The file is closed after the message's final chunk. Because FileOutputStream(String)
        // truncates, a later message with the same name overwrites it.
        if ((lastChunk) && (this.fileStream != null)) {
          try {
            this.fileStream.close();
          } catch (Exception ignored) {} finally {
            this.fileStream = null;
          }
        }
      }
    } else {
      this.context.logInfo(getConnectionId(), "Writing received data to OutputData.");
      this.receiveBuffer.append(data);
    }
  }
  
  /**
   * Returns the parser to waiting for a start block and clears the deadline and byte count.
   */
  public void reset() {
    this.deadline = -1L;
    this.receivedBytes = -1L;
    
    this.state = 0;
  }
  
  @Override
  public void onConnectionError(int code, String description)
  {
    super.onConnectionError(code, description);
    // The file is closed, with error 672, only when the error arrives mid-message; between
    // messages there is no open file to close.
    if ((this.state != 0) && (this.fileStream != null)) {
      this.context.fireError(getConnectionId(), 672, "A network interruption forced the closure of the file stream.");
      

      try
      {
        this.fileStream.close();
      }
      catch (Exception ignored) {}finally
      {
        this.fileStream = null;
      }
    }
  }
  
  public String getOutputFileName()
  {
    return this.outputFileName;
  }
  
  public void setOutputFileName(String outputFileName) {
    this.outputFileName = outputFileName;
  }
  
  public OutputStream getReceiveStream() {
    return this.receiveStream;
  }
  
  public void setReceiveStream(OutputStream receiveStream) {
    this.receiveStream = receiveStream;
  }
  
  /**
   * Contains only payload that went to the in-memory buffer since the last start block.
   */
  public byte[] getReceivedData() {
    return this.receiveBuffer.toByteArray();
  }
  
  public String getSendFileName() {
    return this.sendFileName;
  }
  
  public void setSendFileName(String sendFileName) {
    this.sendFileName = sendFileName;
  }
  
  public InputStream getSendStream() {
    return this.sendStream;
  }
  
  public void setSendStream(InputStream sendStream) {
    this.sendStream = sendStream;
  }
  
  public byte[] getSendData() {
    return this.sendData;
  }
  
  public void setSendData(byte[] sendData) {
    this.sendData = sendData;
  }
  
  public long getDeadline() {
    return this.deadline;
  }
  
  /**
   * For example, 30 seconds at time T gives a deadline of T + 30000 milliseconds.
   */
  public void setTimeout(long seconds) {
    this.deadline = (System.currentTimeMillis() + seconds * 1000L);
  }
  
  /**
   * Returns -1 for null or empty data, or when start is past the end; otherwise it scans linearly
   * from start to the first match.
   */
  private int indexOfByte(byte[] data, byte value, int start) {
    if ((data == null) || (data.length == 0) || (start >= data.length)) {
      return -1;
    }
    for (int i = start; i < data.length; i++) {
      if (data[i] == value) {
        return i;
      }
    }
    return -1;
  }
  
  private byte[] getAckFrame() {
    // The frame is built from the context on each call, in the order start block, ACK char, end
    // block, EOL.
    return new byte[] { this.context.getStartBlockChar(), this.context.getAckChar(), this.context.getEndBlockChar(), this.context.getEolChar() };
  }
  
  private byte[] getNakFrame()
  {
    return new byte[] { this.context.getStartBlockChar(), this.context.getNakChar(), this.context.getEndBlockChar(), this.context.getEolChar() };
  }
}
