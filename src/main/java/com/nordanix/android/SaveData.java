/*
 * A save record with a fixed layout: two version ints, a 32-byte signature, a 216-byte data block
 * and two SaveDataStore sections, written and read in that order. The signature is computed from
 * GameLet.instance.deviceUdid, and readFrom reports whether the stored one matches the current
 * device. Construction resets the fields; resetAll also clears both stores.
 */
package com.nordanix.android;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SaveData {
   public int primaryVersion = 0;
   public int secondaryVersion = 0;
   public byte[] signature = new byte[32];
   public byte[] data = new byte[216];
   public SaveDataStore primaryStore = new SaveDataStore();
   public SaveDataStore secondaryStore = new SaveDataStore();


   public SaveData() {
      this.resetState();
   }

   // The signature is derived from the device id
   private byte[] computeSignature() {
      // Byte i is udid char i plus 1 + 2i, cut to a byte, for at most 32 chars; the remaining
      // bytes stay zero. For example, 'A' (65) at index 0 gives 66 and at index 2 gives 70.
      byte[] expected = new byte[this.signature.length];
      FileUtils.clearBytes(expected);
      char[] udid = GameLet.instance.deviceUdid.toCharArray();
      int length = udid.length;
      int index = 0;

      while(true) {
         if(index >= length || index >= expected.length) {
            break;
         }

         byte value = (byte)(udid[index] + (1 + index + index));
         expected[index] = value;
         ++index;
      }

      return expected;
   }

   public void refreshSignature() {
      byte[] computed = this.computeSignature();
      this.signature = computed;
   }

   private void resetState() {
      this.primaryVersion = 0;
      this.secondaryVersion = 0;
      FileUtils.clearBytes(this.data);
      this.refreshSignature();
   }

   public void resetAll() {
      this.resetState();
      this.primaryStore.clear();
      this.secondaryStore.clear();
   }

   public void writeTo(FileOutputStream stream) throws IOException {
      FileUtils.writeInt(stream, this.primaryVersion);
      FileUtils.writeInt(stream, this.secondaryVersion);
      byte[] storedSignature = this.signature;
      FileUtils.writeBytes(stream, storedSignature);
      FileUtils.writeBytes(stream, this.data);
      this.primaryStore.save(stream);
      this.secondaryStore.save(stream);
   }

   /**
    * The field order must match writeTo. The stored signature is read into the existing signature
    * array, so afterwards it holds the file's bytes.
    */
   public boolean readFrom(FileInputStream stream) {
      boolean valid;
      try {
         this.primaryVersion = FileUtils.readInt(stream);
         this.secondaryVersion = FileUtils.readInt(stream);
         byte[] storedSignature = this.signature;
         FileUtils.readFully(stream, storedSignature);
         FileUtils.readFully(stream, this.data);
         // The result reflects only the signature match and any read exception; both stores are
         // still loaded when the signature differs.
         valid = this.verifySignature();
         this.primaryStore.load(stream);
         this.secondaryStore.load(stream);
      } catch (Exception e) {
         valid = false;
      }

      return valid;
   }

   /**
    * Compares byte by byte up to the shorter array and stops at the first difference.
    */
   public boolean verifySignature() {
      byte[] expected = this.computeSignature();
      boolean valid = true;
      int index = 0;

      while(index < expected.length && index < this.signature.length) {
         byte stored = this.signature[index];
         byte computed = expected[index];
         if(stored != computed) {
            valid = false;
            break;
         }

         ++index;
      }

      return valid;
   }
}
