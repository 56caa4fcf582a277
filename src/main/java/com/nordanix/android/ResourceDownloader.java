/*
 * Downloads the game's resource data over HTTP into local files and keeps a small status file
 * about that download. downloadFile takes the URL and target from GameLet, checks free space, and
 * requests from the byte offset already on disk. It then checks the reported length and streams
 * either into one main file or across the ordered special files, split by
 * GameLet.specialFileSizes. Progress lives in ResFileDownloadView.current.existingFileSize, and
 * the same view carries the pleaseWait cancel flag. The complete and paused flags plus statusBytes
 * are written by saveStatus and restored by readStatus, and the constructor calls one path or the
 * other after publishing itself as instance.
 */
package com.nordanix.android;

import android.os.Environment;
import android.os.StatFs;

import com.nordanix.android.spacebros.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.UnknownHostException;

public class ResourceDownloader {

  /**
   * Set by the constructor, so it refers to the most recently constructed downloader.
   */
  public static ResourceDownloader instance = null;

  public boolean complete = false;
  public boolean paused = false;
  /**
   * Saved after the two flag bytes in the status file and zeroed by resetStatus.
   */
  public byte statusBytes[] = new byte[255];
  /**
   * Holds the last thread started by startDownload or startVerify; stop() acts only while this is
   * non-null.
   */
  public Thread worker = null;
  public String currentFileName = null;

  public ResourceDownloader() {
    instance = this;

    // An existing status file is loaded; otherwise a zeroed one is written at once, so later runs
    // find it.
    if (hasStatusFile()) readStatus();
    else initStatus();
  }

  private String getTypeName(byte type) {
    if (type == 0) return "main";
    else if (type == 1) return "special";
    else if (type == 2) return "DLC";
    else return "unknown";
  }

  /*
   * Downloads the resource of the given type (0 = main, 1 = special, 2 = DLC).
   * Returns an error message for the UI thread, or null on success.
   */
  final String downloadFile(byte type, String filename, String altFilename) {
    boolean mainFile = type == 0;
    int[] stats = null;

    final ResFileDownloadView view = ResFileDownloadView.current;
    // Without a current download view there is nowhere to track progress or cancellation, so the
    // call returns a non-null message and does nothing.
    if (view == null) return "app done";

    String errorMessage = null;
    InputStream in = null;
    String url = null;
    HttpURLConnection connection = null;
    FileOutputStream output = null;
    boolean keptData = false;
    boolean resume = false;
    File f = null;
    // Only the space probe uses this; the real output decides whether to append from resume.
    final boolean append = false;
    boolean special = type == 1;

    if (special) {
      stats = new int[3];
      // stats comes back as total bytes on disk, index of the file to continue, and bytes already
      // in that file; the total becomes the resume offset.
      computeProgress(stats);
      view.existingFileSize = stats[0];
      url = (String) GameLet.instance.properties.get(GameLet.specialResFileUrlKey);

      // Picks the file that holds that offset, so writing continues in the first incomplete file.
      String specialFileName = getFileNameAt(view.existingFileSize);

      currentFileName = specialFileName;
      f = resolveFile(specialFileName);
    } else {
      url = (String) GameLet.instance.properties.get(GameLet.resFileUrlKey);
      f = new File(view.downloadPath);
    }
    File outTemp = new File(view.downloadTempPath);

    GameDebug.logWarning("Downloading " + getTypeName(type) + " file from URL: " + url);

    // Main downloads resume whenever the view already counts bytes; that count is also the start
    // offset sent to the server.
    resume = view.existingFileSize != 0;
    int startOffset = view.existingFileSize;
    // Special files resume only when a partial file is already on disk.
    if (special) resume = (f.exists() && f.length() > 0);

    int statusCode = -1;

    try {
      GameDebug.logWarning(f.getAbsolutePath());
      String fs_checkpoint = f.getAbsolutePath();

      // Free space is measured on /sdcard/ when the target path contains it, otherwise on the data
      // partition.
      if (fs_checkpoint.indexOf("/sdcard/") == -1) {
        fs_checkpoint = Environment.getDataDirectory().getAbsolutePath();
      } else
        fs_checkpoint = "/sdcard/";

      StatFs statFS = new StatFs(fs_checkpoint);

      GameDebug.logStats("root FS", new StatFs(Environment.getDataDirectory().getAbsolutePath()));
      GameDebug.logStats("sdcard FS", new StatFs("/sdcard/"));

      GameDebug.logStats("target FS", statFS);

      byte[] sharedBuffer = new byte[4092];
      long availBytes = 0;
      // The bytes still to come: of a main file of 1,000,000 bytes with 400,000 on disk, 600,000.
      long expectedBytes = (GameLet.resFileSize - startOffset);
      // For special files the total is the sum of all their sizes, e.g. sizes 1000 and 500 with
      // 900 on disk leave 600.
      if (special) expectedBytes = (getExpectedSize() - startOffset);

      // A zero block count is treated as unknown free space, which switches to the write probe
      // below.
      if (statFS.getBlockCount() == 0) availBytes = -1;
      else availBytes = (long) statFS.getBlockSize() * statFS.getAvailableBlocks();

      if (availBytes == -1) {
        GameDebug.logWarning("Could not determine space available. Doing it the old fashioned way.");

        // Probe for free space by writing a temp file of the expected size.
        output = new FileOutputStream(outTemp, append);
        outTemp.delete();
        outTemp.createNewFile();

        // Full buffers are written until expectedBytes is covered, so 600,000 bytes takes 147
        // writes of 4092, or 601,524 bytes; a cancel ends the probe early and the download goes
        // on.
        for (int i = 0; i < expectedBytes; i += sharedBuffer.length) {
          if (view.pleaseWait) break;

          try {
            output.write(sharedBuffer, 0, sharedBuffer.length);
          } catch (IOException e) {
            GameDebug.logWarning("Could not create temp file. Insufficient storage. bailing...");
            errorMessage = String.format(FileUtils.getString(R.string.IDS_DOWNLOAD_FAILED_INSUFFICIENT_STORAGE),
                FileUtils.formatWithCommas(expectedBytes));

            try {
              output.close();
              output = null;
            } catch (Exception any) {
            }

            try {
              if (outTemp.exists()) outTemp.delete();
            } catch (Exception any) {
            }

            // The bare exception reaches the outer generic handler, which keeps the message
            // already set.
            throw new Exception();
          }
        }

        try {
          output.close();
          output = null;
        } catch (Exception any) {
        }

        // Enough space was found; remove the probe file.
        try {
          if (outTemp.exists()) outTemp.delete();
        } catch (Exception any) {
        }
      } else {
        GameDebug.logWarning("Space available: " + availBytes);

        if (expectedBytes > availBytes) {
          GameDebug.logWarning("Insufficient storage. bailing...");
          errorMessage = String.format(FileUtils.getString(R.string.IDS_DOWNLOAD_FAILED_INSUFFICIENT_STORAGE_DETAILED),
              FileUtils.formatWithCommas(expectedBytes), FileUtils.formatWithCommas(availBytes));
          throw new Exception();
        }
      }

      try {
        // The request starts at startOffset, so the server is asked only for the bytes not yet on
        // disk.
        connection = FileUtils.openConnection(url, startOffset);
        statusCode = connection.getResponseCode();

        GameDebug.logWarning("Response message: " + connection.getResponseMessage());
        GameDebug.logWarning("Response method: " + connection.getRequestMethod());

        int content_length = FileUtils.getContentLength(connection);

        if (content_length == 0) GameDebug.logWarning("Will not do file size check.");
        else GameDebug.logWarning("Will do file size check, content-length=" + content_length);

        boolean checkPassed = false;

        // A length of 0 skips the check. Otherwise a 206 reply has the offset added back: with a
        // 1,000,000-byte file and 400,000 on disk, a length of 600,000 passes, while a 200 reply
        // must carry the whole 1,000,000.
        if (content_length == 0) {
          checkPassed = true;
        } else if (special) {
          checkPassed = ((statusCode == HttpURLConnection.HTTP_PARTIAL ? startOffset : 0) + content_length) == getExpectedSize();
        } else if (type == 0) {
          checkPassed = ((statusCode == HttpURLConnection.HTTP_PARTIAL ? startOffset : 0) + content_length) == GameLet.resFileSize;
        } else {
          checkPassed = true;
        }

        if (!checkPassed) {
          errorMessage = String.format(FileUtils.getString(R.string.IDS_DOWNLOAD_FAILED_BAD_SIZE),
              FileUtils.getString(R.string.app_name), GameLet.instance.versionString);
          // Not an IOException, so it bypasses the catches below and reaches the outer generic
          // handler with this message.
          throw new Exception();
        }

        if (statusCode == HttpURLConnection.HTTP_PARTIAL) {
          GameDebug.logWarning("Resume successful.");
        } else if (statusCode == HttpURLConnection.HTTP_OK) {
          // We thought we were resuming, but hey, it wasn't supported.
          if (startOffset != 0) {
            GameDebug.logWarning("Resume not supported.");
            // Count from zero again, and write from the start of the (first) file.
            resume = false;
            // Zeroing the count makes main progress start over; with resume false the output below
            // overwrites rather than appends.
            if (mainFile) ResFileDownloadView.current.existingFileSize = 0;
            if (special) {
              stats[0] = stats[1] = stats[2] = 0;
              // Special downloads restart at the first file, which will be overwritten.
              currentFileName = GameLet.specialFiles[0];
              f = resolveFile(currentFileName);
            }
          }
        } else if (statusCode == 416) {
          /*
           * Requested range not satisfiable.
           */
          GameDebug.logWarning("416: Requested range not satisfiable. The optional resource file is probably fine.");
          // ProtocolException is an IOException, so this passes through the catch below and ends
          // in the outer ProtocolException handler with the connection-failed message.
          throw new ProtocolException("Everything's fine.");
        } else {
          throw new IOException("Response code: " + statusCode);
        }

        in = connection.getInputStream();
      } catch (UnknownHostException uhe) {
        GameDebug.logError(uhe.getMessage(), uhe);
        throw new ProtocolException(uhe.getMessage());
      } catch (IOException ioe) {
        GameDebug.logError(ioe.getMessage(), ioe);
        // Every I/O failure while connecting, a bad status code included, is rewrapped so the
        // outer handler reports a failed connection rather than a dropped one.
        throw new ProtocolException(ioe.getMessage());
      }

      // Appends only when resuming, so partial data on disk stays ahead of the new bytes.
      output = new FileOutputStream(f, resume);

      int len = 0;
      while (true) {
        len = in.read(sharedBuffer);
        if (len == -1) break;
        // Checked after the read, so the chunk read when cancel is seen is dropped; the partial
        // file stays for a later resume.
        if (ResFileDownloadView.current.pleaseWait) break;

        if (special) {
          try {
            int i = 0;
            while (len > 0) {
              // stats[1] indexes specialFileSizes; if the server sends more than the sum of the
              // sizes, this index runs past the array and the ArrayIndexOutOfBoundsException
              // handler below runs.
              final int bytesLeftInFileToRead = GameLet.specialFileSizes[stats[1]] - stats[2];

              if (bytesLeftInFileToRead == len) {
                // The rest of the buffer exactly finishes the current file.
                output.write(sharedBuffer, i, len);
                stats[1]++;
                stats[2] = 0;
                stats[0] += len;
                len = 0;
              } else if (bytesLeftInFileToRead > len) {
                // More bytes are left in the file than we have read.
                output.write(sharedBuffer, i, len);
                stats[2] += len;
                stats[0] += len;
                len = 0;
              } else {
                // Fewer bytes are left in the file than remaining len; the rest goes to the next file.
                output.write(sharedBuffer, i, bytesLeftInFileToRead);
                stats[1]++;
                stats[2] = 0;
                stats[0] += bytesLeftInFileToRead;
                // Example: sizes 1000 and 500, 900 already in the first file, 4092 read: 100 bytes
                // finish file 0, leaving len 3992 and i 100; then 500 finish file 1 and 3492
                // remain.
                len -= bytesLeftInFileToRead;
                i += bytesLeftInFileToRead;
              }

              // After a file is filled the next one is opened, but never past the last index, so
              // the final file's stream stays open for the close below.
              if (stats[2] == 0 && stats[1] < GameLet.specialFileSizes.length) {
                // Move on to the next special file.
                output.close();
                String specialFileName = GameLet.specialFiles[stats[1]];
                currentFileName = specialFileName;
                f = resolveFile(specialFileName);
                output = new FileOutputStream(f, false); // must overwrite file.
              }
            }
          } catch (IOException ioe) {
            // Assume the disk is full.
            errorMessage = String.format(FileUtils.getString(R.string.IDS_DOWNLOAD_FAILED_INSUFFICIENT_STORAGE),
                FileUtils.formatWithCommas(getExpectedSize()));
            try {
              output.close();
              output = null;
              if (f.exists()) {
                if (mainFile) ResFileDownloadView.current.existingFileSize = (int) f.length();
              }
              output = null;
            } catch (Exception any) {
            }
            throw new Exception();
          }

          // The view tracks the total across all special files, which becomes the next resume
          // offset.
          view.existingFileSize = stats[0];
        } else {
          try {
            output.write(sharedBuffer, 0, len);
            // Counting per chunk keeps the resume offset equal to the bytes written.
            if (mainFile) ResFileDownloadView.current.existingFileSize += len;
          } catch (IOException ioe) {
            // Assume the disk is full.
            errorMessage = String.format(FileUtils.getString(R.string.IDS_DOWNLOAD_FAILED_INSUFFICIENT_STORAGE),
                FileUtils.formatWithCommas(GameLet.resFileSize));
            try {
              output.close();
              output = null;
              if (f.exists()) {
                // After a write failure the count is reset from the file length on disk, which can
                // differ from what was counted.
                if (mainFile) ResFileDownloadView.current.existingFileSize = (int) f.length();
              }
              output = null;
            } catch (Exception any) {
            }
            throw new Exception();
          }
        }
      }

      output.close();
      output = null;

      // A cancel also returns a message, so callers see a cancelled download as unsuccessful.
      if (ResFileDownloadView.current.pleaseWait) errorMessage = FileUtils.getString(R.string.IDS_DOWNLOAD_CANCELLED_BY_USER);
      else errorMessage = null;
    } catch (ProtocolException pe) {
      GameDebug.logError("Connection failed, error: " + statusCode + "  " + pe, pe);
      errorMessage = FileUtils.getString(R.string.IDS_DOWNLOAD_FAILED_CONNECTION_FAILED);
    } catch (IOException e) {
      // Reached by read or close failures after the connection is open; failures while connecting
      // were already turned into ProtocolException.
      GameDebug.logError("Filename: " + f.getAbsolutePath(), e);
      errorMessage = FileUtils.getString(R.string.IDS_DOWNLOAD_FAILED_CONNECTION_DROPPED);
    } catch (ArrayIndexOutOfBoundsException aioobe) {
      GameDebug.logError("Logic error: " + aioobe, aioobe);
      // Data past the last special size means the server file is larger than the configured sizes,
      // which is raised as a configuration error.
      if (special) {
        throw new RuntimeException(
            "Your special *.gpk resource pack is the wrong URL. (filesize larger than expected) Fix it in the properties file.");
      }
    } catch (Exception any) {
      // Errors found above already carry their message.
      if (errorMessage == null) {
        GameDebug.logError("Unknown download error.", any);
        errorMessage = FileUtils.getString(R.string.IDS_DOWNLOAD_FAILED_UNKNOWN_REASON) + " (" + any.toString() + ")";
      }
    } finally {
      // Closes whatever is still open on every path; each step is guarded so one failure doesn't
      // skip the rest.
      if (output != null) {
        try {
          output.close();
        } catch (Exception ioe) {
        }
      }
      if (in != null) {
        try {
          in.close();
        } catch (Exception ioe) {
        }
      }
      if (connection != null) {
        try {
          connection.disconnect();
        } catch (Exception e) {
        }
      }
    }

    // Empty files are removed so they are not taken for partial data on the next resume.
    if (f.exists()) {
      if (f.length() == 0) {
        f.delete();
        keptData = false;
      } else {
        keptData = true;
      }
    }

    // With no bytes counted for a main or special download, any file left behind is discarded.
    if (view.existingFileSize == 0 && (type == 0 || type == 1)) {
      keptData = false;
      if (f.exists()) f.delete();
    }

    // A success with no file on disk is still reported as a failure.
    if (!f.exists() && errorMessage == null) {
      errorMessage = FileUtils.getString(R.string.IDS_DOWNLOAD_FAILED_COULD_NOT_SAVE);
    }

    if (errorMessage == null) {
      // On a successful main download the complete flag is cleared and saved.
      if (type == 0) {
        complete = false;
        saveStatus();
      } else if (type == 2) {
        throw new RuntimeException("implement me!!!");
      }
    } else {
      if (type == 0) {
        // On failure the flag is set once any main data was kept, and it is not cleared here.
        complete = complete || keptData;
        saveStatus();
      }
    }

    return errorMessage;
  }

  /**
   * Builds a path with fileName in the same directory as FileUtils.findResFile(). Returns null if that
   * file is null or its path has no "/".
   */
  public File resolveFile(String fileName) {
    File f = null;

    f = FileUtils.findResFile();

    if (f == null) return null;

    String path = f.getAbsolutePath();

    if (path.lastIndexOf("/") == -1) f = null;
    else {
      // For example dir/res.bin with a.bin gives dir/a.bin.
      path = path.substring(0, path.lastIndexOf("/") + 1) + fileName;
      f = new File(path);
    }

    return f;
  }

  /**
   * Returns the special file whose cumulative range holds rawOffset: with sizes 1000 and 500,
   * offsets 0 to 999 map to the first, 1000 to 1499 to the second, and anything past the total to
   * the last.
   */
  public String getFileNameAt(int rawOffset) {
    int sum = 0;
    for (int i = 0; i < GameLet.specialFiles.length; i++) {
      sum += GameLet.specialFileSizes[i];
      if (sum > rawOffset) {
        return GameLet.specialFiles[i];
      }
    }
    return GameLet.specialFiles[GameLet.specialFiles.length - 1];
  }

  /**
   * Zeros statusBytes but leaves the complete and paused flags as they are; saveNow writes the
   * file at once.
   */
  public void resetStatus(boolean saveNow) {
    for (int i = 0; i < statusBytes.length; i++)
      statusBytes[i] = 0;

    if (saveNow) saveStatus();
  }

  // stats[0]: bytes already on disk, stats[1]: index of the file being written,
  // stats[2]: bytes already in that file.
  public void computeProgress(int[] stats) {
    File f = FileUtils.findResFile();
    String path = (f != null ? FileUtils.getParentDir(f.getAbsolutePath()) : null);
    int byteStartIndex = 0;
    int nthFileStart = 0;
    int singleFileByteStart = 0;

    if (f != null && GameLet.specialFiles != null) {
      for (int i = 0; i < GameLet.specialFiles.length; i++) {
        File f2 = new File(path + GameLet.specialFiles[i]);
        if (f2.exists()) {
          int len = (int) f2.length();
          // A file of the wrong size ends the scan and is the one to continue. Sizes 1000, 500 and
          // 300 with files of 1000 and 200 bytes give stats 1200, 1 and 200; with the second file
          // missing they give 1000, 1 and 0.
          if (len != GameLet.specialFileSizes[i]) {
            nthFileStart -= 1;
            singleFileByteStart = len;
          }
          nthFileStart++;
          byteStartIndex += len;

          if (singleFileByteStart != 0) break;
        } else break;
      }
    }

    stats[0] = byteStartIndex;
    stats[1] = nthFileStart;
    stats[2] = singleFileByteStart;

    GameDebug.logWarning("stats[SPECIAL_STAT_BYTE_START] = " + byteStartIndex);
    GameDebug.logWarning("stats[SPECIAL_STAT_NTH_FILE_START] = " + nthFileStart);
    GameDebug.logWarning("stats[SPECIAL_STAT_SINGLE_FILE_BYTE_START] = " + singleFileByteStart);

  }

  public boolean hasStatusFile() {
    return getStatusFile().exists();
    
  }

  public void initStatus() {
    resetStatus(true);
  }

  /**
   * Writes a single zero byte, replacing any existing file; failures are only logged.
   */
  public void createPlaceholderFile(String fileName) {
    try {
      File f = new File(fileName);
      FileOutputStream fos = new FileOutputStream(f, false);
      fos.write((byte) 0);
      fos.close();
    } catch (Exception uhe) {
      GameDebug.logError("Cannot create a 1 byte file. That's not good. Filename=" + fileName, uhe);
    }
  }

  /**
   * Saved at once so the flag survives a restart.
   */
  public void setPaused(boolean paused) {
    this.paused = paused;
    saveStatus();
  }

  public void readStatus() {
    try {
      File f = getStatusFile();

      // A 1-byte file is the older layout that holds only the complete flag; its paused read hits
      // end of file and yields false.
      final boolean oldDlStatusTemplate = f.exists() && f.length() == 1;

      resetStatus(false);
      FileInputStream in = null;

      in = new FileInputStream(getStatusFile());
      complete = in.read() == 1;
      paused = in.read() == 1;

      // In the current layout up to 255 more bytes fill statusBytes; a shorter file leaves the
      // rest zero from resetStatus.
      if (!oldDlStatusTemplate) in.read(statusBytes);

      in.close();
      GameDebug.logWarning("Read resource download data file.");

      if (oldDlStatusTemplate) {
        // update old template.
        GameDebug.logWarning("Updating old template dlstatus.dat");
        // Rewriting converts the file to the current 257-byte layout.
        saveStatus();
      }
    } catch (Exception any) {
      GameDebug.logError("Error reading resource download data file. Will initialize.", any);
      // Any read error leaves a freshly zeroed status file behind.
      initStatus();
    }
  }

  public void saveStatus() {
    try {
      // Layout is the complete byte, the paused byte, then all 255 statusBytes, overwriting the
      // file each time.
      FileOutputStream out = new FileOutputStream(getStatusFile(), false);
      try {
        out.write(complete ? 1 : 0);
        out.write(paused ? 1 : 0);
        out.write(statusBytes);
      } finally {
        out.close();
      }
      GameDebug.logWarning("Wrote resource download data file.");
    } catch (Exception any) {
      GameDebug.logError("Error writing resource download data file.", any);
    }
  }

  public File getStatusFile() {
    // The name is appended to the save dir with no separator added here.
    return new File(FileUtils.getSaveDir() + "dlstatus.dat");
  }
  
  public boolean hasSpecialFiles() {
    return GameLet.specialFiles != null;
  }

  public int getExpectedSize() {
    // Total bytes of all special files, or 0 when none are configured.
    return hasSpecialFiles() ? FileUtils.sumArray(GameLet.specialFileSizes) : 0;
  }

  public void deleteSpecialFiles() {
    if (GameLet.specialFiles != null) {
      File f = FileUtils.findResFile();

      if (f != null) {
        GameDebug.logWarning("Deleting special resource files.");
        String path = FileUtils.getParentDir(f.getAbsolutePath());

        for (int i = 0; i < GameLet.specialFiles.length; i++) {
          f = new File(path + GameLet.specialFiles[i]);
          if (f.exists()) f.delete();
        }
      }
    }
  }

  /**
   * True when no special files are configured. A missing file returns false at once; a wrong-sized
   * file makes the result false and the scan goes on, and an oversized one is deleted.
   */
  public boolean verifySpecialFiles() {
    if (GameLet.specialFiles == null) {
      return true;
    } else {
      File f = FileUtils.findResFile();
      String path = null;

      if (f == null) {
        GameDebug.logWarning("Special files integrity assumed failed. Not even the resource is file downloaded yet.");
        return false;
      }

      path = FileUtils.getParentDir(f.getAbsolutePath());

      boolean ok = true;

      for (int i = 0; i < GameLet.specialFiles.length; i++) {
        f = new File(path + GameLet.specialFiles[i]);

        if (!f.exists() || f.length() != GameLet.specialFileSizes[i]) {
          GameDebug.logWarning("File " + GameLet.specialFiles[i] + " failed. f.exists()=" + f.exists());

          if (!f.exists()) return false; // bailing early.
          else {
            GameDebug.logWarning("length=" + f.length() + "  expected=" + GameLet.specialFileSizes[i]);

            if (f.length() > GameLet.specialFileSizes[i]) f.delete();
          }

          ok = false;
        }
      }

      return ok;
    }
  }

  public void startDownload() {
    // Replaces worker with a new thread and starts it; any earlier worker is not stopped here.
    worker = new DownloadCompletionThread(this);
    worker.start();
  }

  public void startVerify() {
    worker = new VerifyThread(this);
    worker.start();
  }

  /**
   * Cancels a running worker the way Back does: the download loop sees pleaseWait and stops,
   * keeping the partial file for a later resume.
   */
  public void stop() {
    // Does nothing while no worker has been started or no view is current.
    if (worker != null && ResFileDownloadView.current != null) {
      ResFileDownloadView.current.pleaseWait = true;
    }
  }
}
