/*
 * Tests the offline image store kept in public-media-v1 under the no-backup directory, where each
 * file is named by its lowercase SHA-256 hex plus an extension from its mime type. The tests
 * expect several rules. `write` must get a hash matching the data, and `read` checks the stored
 * bytes against the name again. `stats` counts only stored images. `clear` removes images and
 * leftover temporary files but keeps unrelated files.
 */
package com.jaltafen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class NativeMediaFilesPluginTest {
  private final Page page = new Page();
  /**
   * The tests build the directory path themselves so they can inspect and tamper with stored files
   * directly.
   */
  private final File dir = new File(page.activity.getNoBackupFilesDir(), "public-media-v1");

  private static String sha256(byte[] data) throws Exception {
    StringBuilder hex = new StringBuilder();
    // Masking with 0xff stops sign extension, so each byte gives exactly two hex digits; byte -1
    // gives "ff", not "ffffffff".
    for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) hex.append(String.format("%02x", b & 0xff));
    return hex.toString();
  }

  private JSONObject write(byte[] data, String mime) throws Exception {
    return page.call("NativeMediaFiles", "write", "sha256", sha256(data), "mime", mime, "data", Base64.getEncoder().encodeToString(data));
  }

  private JSONObject stats() throws Exception {
    return page.call("NativeMediaFiles", "stats").getJSONObject("data");
  }

  @Test
  public void writesReadsRemovesCountsAndClearsImages() throws Exception {
    byte[] png = "png image".getBytes(StandardCharsets.UTF_8);
    byte[] jpeg = "jpeg image, a little longer".getBytes(StandardCharsets.UTF_8);
    assertTrue(write(png, "image/png").getBoolean("success"));
    assertTrue(write(jpeg, "image/jpeg").getBoolean("success"));
    // Writing the same image again succeeds without adding an entry: the count below stays 2.
    assertTrue(write(png, "image/png").getBoolean("success"));
    assertTrue(new File(dir, sha256(jpeg) + ".jpg").isFile());

    JSONObject read = page.call("NativeMediaFiles", "read", "sha256", sha256(jpeg)).getJSONObject("data");
    assertTrue(read.getBoolean("found"));
    assertEquals("image/jpeg", read.getString("mime"));
    assertEquals(Base64.getEncoder().encodeToString(jpeg), read.getString("data"));
    assertEquals(2, stats().getInt("count"));
    // The byte total is the sum of stored sizes: 9 for the png plus 27 for the jpeg makes 36.
    assertEquals(png.length + jpeg.length, stats().getLong("bytes"));

    page.call("NativeMediaFiles", "remove", "sha256", sha256(png));
    assertFalse(page.call("NativeMediaFiles", "read", "sha256", sha256(png)).getJSONObject("data").getBoolean("found"));
    assertEquals(1, stats().getInt("count"));

    File other = new File(dir, "keep.txt");
    assertTrue(other.createNewFile());
    // A file starting ".tmp-" is removed by clear along with the images, leaving only keep.txt in
    // the directory.
    new File(dir, ".tmp-left-over").createNewFile();
    page.call("NativeMediaFiles", "clear");
    assertEquals(0, stats().getInt("count"));
    assertEquals(1, dir.list().length);
    assertTrue(other.exists());
  }

  @Test
  public void rejectsMismatchedBadlyNamedOrUntypedImagesAndCorruptFiles() throws Exception {
    byte[] data = "image".getBytes(StandardCharsets.UTF_8);
    String encoded = Base64.getEncoder().encodeToString(data);
    String other = sha256("other".getBytes(StandardCharsets.UTF_8));
    // The hash belongs to other data, so the write is refused.
    assertEquals("Unable to store offline image", Page.message(
        page.call("NativeMediaFiles", "write", "sha256", other, "mime", "image/png", "data", encoded)));
    // The hash is correct, but uppercase hex is refused, so only lowercase names are accepted.
    assertEquals("Unable to store offline image", Page.message(
        page.call("NativeMediaFiles", "write", "sha256", sha256(data).toUpperCase(), "mime", "image/png", "data", encoded)));
    assertEquals("Unable to store offline image", write(data, "image/gif").getJSONObject("error").getString("message"));
    // "abc" is not a full 64-character hash, so the read fails rather than reporting not found.
    assertEquals("Unable to read offline image", Page.message(page.call("NativeMediaFiles", "read", "sha256", "abc")));
    assertEquals(0, stats().getInt("count"));

    // A stored file whose bytes no longer match its name fails the read.
    write(data, "image/webp");
    // Overwriting the stored webp keeps its name but changes its bytes, so the read's hash check
    // fails.
    try (FileOutputStream out = new FileOutputStream(new File(dir, sha256(data) + ".webp"))) {
      out.write("changed".getBytes(StandardCharsets.UTF_8));
    }
    assertEquals("Unable to read offline image", Page.message(page.call("NativeMediaFiles", "read", "sha256", sha256(data))));
  }
}
