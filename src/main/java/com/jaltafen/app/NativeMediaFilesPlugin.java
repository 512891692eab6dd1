/*
 * Stores image bytes in an app-private, no-backup folder, naming each file by its SHA-256 hex
 * digest plus an extension chosen from its MIME type, and exposes write, read, remove, clear and
 * stats calls to JavaScript. All five calls run under one shared lock, so a write's
 * temp-file-then-rename sequence cannot overlap with reads, deletions or listings. Content is
 * checked against its digest when written and again when read back, so each stored file name
 * doubles as its checksum. EXTENSIONS and TYPES are parallel arrays: the same index names one
 * format in both.
 */
package com.jaltafen.app;

import android.util.Base64;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

@CapacitorPlugin(name = "NativeMediaFiles")
public class NativeMediaFilesPlugin extends Plugin {
  /**
   * Cap on both decoded and on-disk image size: 16 MiB, or 16,777,216 bytes.
   */
  private static final int MAX_BYTES = 16 * 1024 * 1024;
  private static final String[] EXTENSIONS = { "png", "jpg", "webp", "svg" };
  private static final String[] TYPES = { "image/png", "image/jpeg", "image/webp", "image/svg+xml" };
  /**
   * Held by every plugin method so existence checks, renames and deletions happen one call at a
   * time.
   */
  private final Object lock = new Object();

  /**
   * Creates the folder on first use and throws if it is neither present nor creatable.
   */
  private File directory() throws Exception {
    File dir = new File(getContext().getNoBackupFilesDir(), "public-media-v1");
    if (!dir.isDirectory() && !dir.mkdirs()) throw new Exception("Storage unavailable");
    return dir;
  }

  /**
   * Accepts only lowercase hex of exactly 64 characters, the form digest() produces, so an
   * uppercase hash never matches a stored name.
   */
  private static boolean validHash(String value) {
    return value != null && value.matches("[a-f0-9]{64}");
  }

  /**
   * Returns -1 for null or any unlisted MIME type, which write() treats as invalid input.
   */
  private static int typeIndex(String type) {
    for (int index = 0; index < TYPES.length; index += 1) if (TYPES[index].equals(type)) return index;
    return -1;
  }

  /**
   * Masking with 0xff turns a signed byte such as -1 into 255, so it prints as "ff" rather than a
   * sign-extended value.
   */
  private static String digest(byte[] data) throws Exception {
    byte[] sum = MessageDigest.getInstance("SHA-256").digest(data);
    StringBuilder text = new StringBuilder(64);
    for (byte value : sum) {
      text.append(String.format(Locale.ROOT, "%02x", value & 0xff));
    }
    return text.toString();
  }

  /**
   * The length check rejects empty or oversized files before reading, and the running total also
   * rejects a file that grows past the cap while it is being read.
   */
  private static byte[] readBounded(File file) throws Exception {
    if (!file.isFile() || file.length() <= 0 || file.length() > MAX_BYTES) {
      throw new Exception("Invalid image size");
    }
    try (FileInputStream input = new FileInputStream(file);
         ByteArrayOutputStream output = new ByteArrayOutputStream()) {
      byte[] buffer = new byte[8192];
      int total = 0;
      for (int count = input.read(buffer); count != -1; count = input.read(buffer)) {
        total += count;
        if (total > MAX_BYTES) throw new Exception("Image too large");
        output.write(buffer, 0, count);
      }
      return output.toByteArray();
    }
  }

  /**
   * Idempotent: if an intact file with this hash already exists, the call resolves without
   * rewriting it.
   */
  @PluginMethod
  public void write(PluginCall call) {
    synchronized (lock) {
      File temp = null;
      try {
        String hash = call.getString("sha256");
        String mime = call.getString("mime");
        String encoded = call.getString("data");
        int index = typeIndex(mime);
        // Bounds the encoded text length before decoding, so an oversized payload is refused
        // before it is decoded.
        if (!validHash(hash) || index < 0 || encoded == null || encoded.length() > 22369624) {
          throw new Exception("Invalid image");
        }
        byte[] data = Base64.decode(encoded, Base64.DEFAULT);
        // Recomputing the digest ties the file name to the content, so a caller-supplied hash that
        // does not match the decoded bytes is refused.
        if (data.length == 0 || data.length > MAX_BYTES || !digest(data).equals(hash)) {
          throw new Exception("Image checksum mismatch");
        }
        File dir = directory();
        File target = new File(dir, hash + "." + EXTENSIONS[index]);
        // Only the file with this extension is checked, so the same hash sent with another MIME
        // type gets its own file.
        if (target.exists()) {
          if (!digest(readBounded(target)).equals(hash)) throw new Exception("Existing image is corrupt");
          call.resolve();
          return;
        }
        // Write to a temporary file first, then move it into place.
        temp = new File(dir, ".tmp-" + UUID.randomUUID());
        try (FileOutputStream output = new FileOutputStream(temp)) {
          output.write(data);
          // Syncing flushes the bytes to the device before the rename, so the target name never
          // points at partly written data.
          output.getFD().sync();
        }
        if (!temp.renameTo(target)) throw new Exception("Unable to save image");
        // Clearing temp tells the finally block there is nothing left to delete, while any earlier
        // failure leaves it set so the partial file is removed.
        temp = null;
        call.resolve();
      } catch (Exception error) {
        // Every failure, from bad input to disk errors, reaches JavaScript as this same generic
        // rejection.
        call.reject("Unable to store offline image");
      } finally {
        if (temp != null) temp.delete();
      }
    }
  }

  @PluginMethod
  public void read(PluginCall call) {
    synchronized (lock) {
      try {
        String hash = call.getString("sha256");
        if (!validHash(hash)) throw new Exception("Invalid hash");
        File dir = directory();
        // Extensions are tried in array order and the first existing file wins, and its index also
        // selects the reported MIME type.
        for (int index = 0; index < EXTENSIONS.length; index += 1) {
          File target = new File(dir, hash + "." + EXTENSIONS[index]);
          if (!target.isFile()) continue;
          byte[] data = readBounded(target);
          // A corrupt file makes the whole call reject instead of falling through to the remaining
          // extensions.
          if (!digest(data).equals(hash)) throw new Exception("Image checksum mismatch");
          JSObject result = new JSObject();
          result.put("found", true);
          result.put("mime", TYPES[index]);
          result.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
          call.resolve(result);
          return;
        }
        // A hash with no stored file resolves with found set to false rather than rejecting.
        JSObject result = new JSObject();
        result.put("found", false);
        call.resolve(result);
      } catch (Exception error) {
        call.reject("Unable to read offline image");
      }
    }
  }

  @PluginMethod
  public void remove(PluginCall call) {
    synchronized (lock) {
      try {
        String hash = call.getString("sha256");
        if (!validHash(hash)) throw new Exception("Invalid hash");
        File dir = directory();
        for (String extension : EXTENSIONS) {
          File target = new File(dir, hash + "." + extension);
          // Deletes every extension variant for the hash, and absent files are skipped, so
          // removing an unknown hash still resolves.
          if (target.exists() && !target.delete()) throw new Exception("Unable to remove image");
        }
        call.resolve();
      } catch (Exception error) {
        call.reject("Unable to remove offline image");
      }
    }
  }

  @PluginMethod
  public void clear(PluginCall call) {
    synchronized (lock) {
      try {
        File[] files = directory().listFiles();
        if (files == null) throw new Exception("Storage unavailable");
        for (File file : files) {
          if (!file.isFile()) continue;
          // Only stored images and leftover temp files are deleted, so other files in the folder
          // are kept.
          if ((file.getName().matches("[a-f0-9]{64}\\.(png|jpg|webp|svg)") || file.getName().startsWith(".tmp-")) && !file.delete()) {
            throw new Exception("Unable to clear image");
          }
        }
        call.resolve();
      } catch (Exception error) {
        call.reject("Unable to clear offline images");
      }
    }
  }

  @PluginMethod
  public void stats(PluginCall call) {
    synchronized (lock) {
      try {
        File[] files = directory().listFiles();
        if (files == null) throw new Exception("Storage unavailable");
        int count = 0;
        long bytes = 0;
        for (File file : files) {
          // Temp files are not counted, so the totals cover finished images only; bytes is a long
          // because a sum of files up to 16 MiB each can exceed int.
          if (file.isFile() && file.getName().matches("[a-f0-9]{64}\\.(png|jpg|webp|svg)")) {
            count += 1;
            bytes += file.length();
          }
        }
        JSObject result = new JSObject();
        result.put("count", count);
        result.put("bytes", bytes);
        call.resolve(result);
      } catch (Exception error) {
        call.reject("Unable to read offline storage");
      }
    }
  }
}
