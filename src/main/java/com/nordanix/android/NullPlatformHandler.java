/*
 * A Controller that does nothing: no reads or writes happen, writes return false, available is 0,
 * and isOpen, isReady and isClosed all return false. PlatformBridge.init installs it as the
 * default.
 */
package com.nordanix.android;

public class NullPlatformHandler implements Controller {
   @Override
   public boolean isOpen() {
      return false;
   }

   @Override
   public boolean write(byte[] buffer, int length) {
      return false;
   }

   @Override
   public void flush() {
   }

   @Override
   public void close() {
   }

   @Override
   public int available() {
      return 0;
   }

   @Override
   public boolean isReady() {
      return false;
   }

   @Override
   public boolean isClosed() {
      return false;
   }
}
