/*
 * Decompresses gzip data from a caller stream, a file or a byte array, in that order of
 * preference. Mode 0 reads members one by one through a GzipReader: prepare reads the header to
 * fill the comment and names, extract writes one member out, then moves the reader to the next
 * member and raises start, end and progress events. Mode 1 copies the input bytes to a file
 * unchanged. The reader and the opened flag are shared by these methods. A reader that has been
 * opened is reused until the archive file changes or an error closes it.
 */
package AlvaTia;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/* =====================================================================
   ========================= FileArchive ===============================
   ===================================================================== */

public class FileArchive extends ArchiveComponent implements CompressionHandler {

	/* =========== Instance Fields =========== */

  private int              entryIndex                  = 0;
  /**
   * Set once prepare has filled the names for the current member; cleared when a new reader opens
   * and after each extraction.
   */
  private boolean          opened                      = false;
  /**
   * Lazily opened by openStreams and reused across calls until closed.
   */
  private GzipReader       reader                      = null;
  protected String         outputFolder                = "";
  /**
   * 0 reads gzip members; 1 copies the raw input to a file.
   */
  private int              mode                        = 0;
  
  private InputStream      inputStream                 = null;
  /**
   * Used as input only when neither a stream nor an archive file name is set.
   */
  private byte[]           inputBytes                  = null;
  
  private byte[]           emptyBuffer                 = FileArchive.EMPTY_BYTES;
  private boolean          suggestName                 = false;
  private String           fileComment                 = "";
  private String           decompressedName            = ""; // original name of the compressed item
  private String           outputName                  = "";
  private long             totalBytes                  = 0;

	/* =========== Constructors =========== */
	
	public FileArchive(Object isCloud, Object gzipVersion) {
	  super(gzipVersion);
	  
	  if(isCloud instanceof ProgressListener) {
	    this.progressListener = (ProgressListener)isCloud;
	  }
	}

  /* =========== Overridden Methods =========== */
	
	@Override
	public void writeBytes(byte[] data, int offset, int dataSize)
	  { writeOutput(data, dataSize, archiveFile, bytesProcessed); }
  
  /* =========== Instance Methods =========== */

	public void setDecompressedName(String decompressedName) throws ArchiveException {
    if(isBusy()) raiseError(125, "Component is busy.");
	  this.decompressedName = normalizeName(decompressedName);
	}
	
	public String getOutputName() {
	  return outputName;
	}

	public void setOutputName(String outputName) throws ArchiveException {
	  // The check here compares state to 2 directly.
	  if(state == 2) raiseError(125, "Component is busy.");
    this.outputName = normalizePath(outputName);
  }
	
	public long getUncompressedSize() {
	  // Once a header has been read, the size comes from the reader. Otherwise it is the length of
	  // the output file on disk, or -1 if that file is absent.
	  if(opened) return reader.getUncompressedSize();
	  
    File file = new File(outputFolder + getOutputName());
    return file.exists() ? file.length() : -1;
	}
	
	public void setMode(int mode) {
	  // Any value other than 0 or 1 is ignored and the current mode kept.
	  if(mode == 0 || mode == 1) this.mode = mode;
	}

	private void openStreams() {
    // An open reader is kept, so repeated calls do not rewind the input.
    if(reader != null) return;
    
    try {
      if(archiveStream != null) {
        reader = new GzipReader(archiveStream); 
        reader.setCloseSource(closeArchiveStream); 
      } else {
        // This tests the length of the file name string, not the file's size.
        if(archiveFile.length() > 0) {
          FileInputStream fileStream = new FileInputStream(archiveFile);
          // If the reader cannot be built, the file stream is closed before the error is rethrown,
          // so the handle is not left open.
          try { reader = new GzipReader(fileStream); }
          catch(IOException e) { try { fileStream.close(); } catch(IOException ex) {} throw e; }
        } else if(inputBytes != null && inputBytes.length > 0)
          reader = new GzipReader(new ByteArrayInputStream(inputBytes));
      }
    } catch(IOException e) {
      // On any open failure, a partly built reader is closed and the error rethrown as
      // ArchiveException.
      try { if(reader != null) reader.close(); } catch(IOException ex) {}
      throw new ArchiveException(e); 
    }
    // A freshly opened reader starts at the first member with no header read.
    entryIndex = 0;
    opened = false;
	}

  public boolean isReady() {
    // Open errors are swallowed here, which leaves the reader null and the result false.
    try { openStreams(); } 
    catch(ArchiveException e) { }
    
    // Reports whether another member header could be read from an unfinished reader.
    return reader != null && !reader.isFinished() ? reader.readHeader() : false;
  }
  
	@Override
	protected String handleConfig(ConfigSetting prop) throws ArchiveException {
	  // Getters return text. Setters fall through to the empty string at the end. A set of
	  // FileDecompressedSize matches no branch and goes to the base class.
	  if(prop.hasName("writetoprogressevent")) {
      if(prop.isGet()) return ("" + isWriteToProgressEvent());
      setWriteToProgressEvent(prop.getBoolean()); 
    } else if(prop.hasName("FileComment")) {
      if(prop.isGet()) return fileComment;
      fileComment = prop.getString();
	  } else if(prop.hasName("FileDecompressedSize") && prop.isGet()) {
      return (getUncompressedSize() + "");
	  } else if(prop.hasName("SuggestCompressedName")) {
      if(prop.isGet()) return ("" + suggestName);
      suggestName = prop.getBoolean();
	  } else {
	    return super.handleConfig(prop);
	  }
	  return "";
	}

	@Override
	public void setArchiveFile(String data) throws ArchiveException {
	  super.setArchiveFile(data);
	  // Byte input is dropped and any open reader closed, so the next open reads the new file; the
	  // reader is nulled even if closing fails.
	  this.inputBytes = null;
    if(reader != null) {
      try { reader.close(); }
      catch(IOException e) { throw new ArchiveException(e); }
      finally { reader = null; }
    }
  }

  public void setOutputFolder(String outputFolder) throws ArchiveException {
    this.outputFolder = normalizePath(outputFolder);
    // The test runs on the argument as passed. Example: "out" becomes "out" plus pathSeparator,
    // while "out/" and "" are left alone.
    if(!outputFolder.equals("") && !endsWithSeparator(outputFolder))
      this.outputFolder = this.outputFolder + pathSeparator;
  }

  protected boolean endsWithSeparator(String value) {
    // Both slash kinds count as separators; an empty value has none.
    if(value.length() == 0) return false;
    char lastChar = value.charAt(value.length() - 1);
    return lastChar == '/' || lastChar == '\\';
  }

	public void extract() throws ArchiveException {    
	  // The abort flag is reset before the busy check, so a new extraction starts unaborted.
	  aborted = false;
    if(isBusy()) raiseError(125, "Component is busy.");
    
    if(archiveStream == null && archiveFile.equals("") && (inputBytes == null || inputBytes.length <= 0))
      raiseError(119, "A valid archive stream or filename must be specified.");
	  
	  // Raw mode skips gzip handling entirely.
	  if(mode == 1) {
      decompressToFile();
      return;
	  }
	  
	  try {
      this.bytesProcessed = 0;
      // File.length gives 0 when the archive is a stream or byte array rather than a file.
      this.totalSize = (new File(archiveFile)).length();
      
      openStreams(); 
      prepare(); 
      state = 3; 
      
      // Listeners set cancel[0] to skip this member; it is still read through so the reader ends
      // up past it.
      boolean[] cancel = new boolean[] { false };
      fireStartFile(entryIndex, cancel);
      if(cancel[0]) {
        copyStream(reader, 0);
      } else {     
        if(!outputFolder.equals("")) (new File(outputFolder)).mkdirs();
        boolean result = extractEntry(
          outputFolder.length() > 0 ? (outputFolder + outputName) : outputName, 
          decompressedName, reader, reader.getTotalBytes(), 0, false, null
        );
        // When extractEntry reports false, the member is drained the same way so the reader's
        // position stays consistent.
        if(!result)
          copyStream(reader, 0);
      }
      if(!aborted) {
        // The trailer must be consumed before nextMember, so the next extract call starts at the
        // following member's header.
        reader.skipTrailer(); 
        reader.nextMember();
        // The end event reports the current index and then moves it on, so names built later use
        // the next number.
        fireEndFile(entryIndex++); 
        fireProgress(0);
      }
      state = 1; opened = false;
	  } catch(Exception e) { 
      // After a failure the reader is discarded, so the next call reopens the input from the
      // start.
      try { if(reader != null) reader.close(); } catch(Exception ex) {}
      reader = null;
	    handleError(e);
    } finally {
      state = 0; 
	  }
	}

	// Reads through the data without writing it, only reporting progress
	private void copyStream(InputStream inputStream, int partNumber) throws IOException, ArchiveException {
    // Data is read and discarded; only the progress position is updated. The stream must be a
    // GzipReader for the position cast to work.
    byte[] data = new byte[bufferSize];
    int bytesRead;
    while((bytesRead = inputStream.read(data, 0, data.length)) > 0 && !aborted) {
      bytesProcessed = ((GzipReader)inputStream).getPosition(); fireProgress(0);
    }
	}

	public void prepare() throws ArchiveException {
    if(isBusy()) raiseError(125, "Component is busy.");
    
    if(archiveStream == null && archiveFile.equals("") && (inputBytes == null || inputBytes.length <= 0))
      raiseError(119, "A valid archive filename must be specified.");

    try {
      // Names are worked out only once per opened state, so repeated calls do nothing until
      // extraction clears opened.
      if(!opened) {
        if(mode == 1) {
          String name;
          if(archiveFile.equals("")) {
            // With neither file nor bytes, it returns before opened is set.
            if(inputBytes == null || inputBytes.length <= 0) return;
            name = "temp.uncompressed";
          } else {          
            // Example: "data.Z" gives "data", while "data.gz" gives "data.gz.uncompressed"; byte
            // input gives "temp.uncompressed".
            String outputFileName = fileNameOf(archiveFile);
            if(outputFileName.endsWith(".Z"))
              name = outputFileName.substring(0, outputFileName.lastIndexOf(".Z"));
            else 
              name = outputFileName + ".uncompressed";
          }
          decompressedName = name;
          outputName = name;
        } else {      
          openStreams();
          if(isReady()) {      
            reader.setEncoding(encoding);
            // Default reader options apply only when no extra options are set.
            if(NameUtil.isEmpty(extraOptions))
              reader.useDefaultOptions();
            
            fileComment = reader.getComment();
            decompressedName = reader.getFileName();                
            // A header without a stored name gets a derived one only when SuggestCompressedName is
            // on.
            if(NameUtil.isEmpty(decompressedName) && suggestName)
              decompressedName = buildZippedName();
            
            outputName = buildUnzippedName();
            totalBytes = reader.getTotalBytes();
          }
        }
        opened = true;
      }
    } catch(IOException e) {
      try { if(reader != null) reader.close(); } catch(IOException ex) {}
      reader = null;
      throw new ArchiveException(e);
    }
  }

  private String buildZippedName() {
    // An output name wins. Otherwise ".gz" is stripped, so "logs/a.gz" becomes "logs/a". A name of
    // four characters or fewer, such as "x.gz", becomes "x.gz.zipped" instead.
    String newName = archiveFile + ".zipped";
    if(!outputName.equals(""))
      newName = outputName;
    else if(archiveFile.length() > 4 && archiveFile.toLowerCase().endsWith(".gz")) {
      newName = archiveFile.substring(0, archiveFile.length() - 3);
    }
    return fileNameOf(newName);
  }

  private String buildUnzippedName() {
    // A stored name wins. Otherwise "ab.gz" gives "ab" for entry 0 and "ab.2" for entry 2. Names
    // without ".gz" become "<archive>.<index>.unzipped".
    String newName = archiveFile + "." + entryIndex + ".unzipped";
    if(!decompressedName.equals(""))
      newName = decompressedName;
    else if(archiveFile.length() > 4 && archiveFile.toLowerCase().endsWith(".gz")) {
      newName = archiveFile.substring(0, archiveFile.length() - 3) + (entryIndex > 0 ? "." + entryIndex : "");
    }
    return fileNameOf(newName);
  }

	private void decompressToFile() throws ArchiveException {
    if(isBusy()) raiseError(125, "Component is busy.");
    
	  if(archiveStream == null && archiveFile.equals("") && (inputBytes == null || inputBytes.length <= 0))
	    raiseError(119, "A valid archive filename must be specified.");
    
	  // Names are prepared first unless state is already 1.
	  if(state != 1) prepare();
	  
	  InputStream inputStream = null;
    OutputStream outputStream = null;

	  boolean closeStream = true;
	  
	  try {
	    if(archiveStream != null) {
        inputStream = archiveStream;
	      // A caller-supplied stream is closed afterwards only if closeArchiveStream says so.
	      closeStream = closeArchiveStream;
	    } else if(!archiveFile.equals("")) {
        inputStream = new FileInputStream(archiveFile);
	    } else {
        inputStream = new ByteArrayInputStream(inputBytes);      	      
	    }  
      outputStream = new FileOutputStream(outputFolder + outputName);
	  } catch(IOException e) { 
      // Only a stream opened here is closed on failure; any open failure is reported as archive
      // not found.
      try { if(inputStream != null && inputStream != archiveStream) inputStream.close(); } catch(IOException ex) {}
      throw new ArchiveException(119, "Archive file " + archiveFile + " was not found.");	
	  }
    
    try {
      try { 
        // available() gives the progress total; if it throws, the total is 0.
        this.totalSize = inputStream.available();
      } catch(Exception e) { this.totalSize = 0; }
      
      StreamUtils.copy(inputStream, outputStream, progressListener, totalSize);
    } catch(IOException e) {
      throw new ArchiveException(e);
    } finally {
      try { 
        if(closeStream && inputStream != null) inputStream.close();
        if(outputStream != null) outputStream.close();
      } catch(IOException e) {}
    }
    
	}

	@Override
	protected void closeReader() {
    if(reader != null) {
      try { reader.close(); }
      catch(Exception e) { throw new ArchiveException(e); }
      finally { reader = null; }
    }
	}
}
