/*
 * Static bridge between native event codes and one Controller instance, which init sets to a
 * NullPlatformHandler. Codes 100 and 101 stage a key and a value, and all codes of 100 or more
 * stage a type. Code 9 commits the staged triple into events as a CodedText, and code 8 clears the
 * list. Lower codes call the controller. The two byte buffers are reused across calls while their
 * size stays the same.
 */
package com.nordanix.android;

import java.util.Vector;

public class PlatformBridge {
   public static boolean running = false;
   public static boolean connected = false;
   public static Controller instance = null;
   public static byte[] firstBuffer = null;
   public static byte[] secondBuffer = null;
   public static int eventCount = 0;
   public static Vector events = new Vector();
   public static String pendingKey = null;
   public static String pendingValue = null;
   public static int pendingType = -1;

   // Event codes of 100 and above carry event data; lower codes are forwarded to the controller.
   public static int dispatch(int event, int length, byte[] buffer, char[] keyChars) {
      if(instance == null) {
         GameDebug.logSerious("MP.instance should never be null.");
         return 0;
      } else {
         String value = keyChars == null?null:new String(keyChars);
         if(event >= 100) {
            setEventData(event, length, value);
         } else {
            if(event == 8) {
               clearEvents();
            } else if(event == 9) {
               commitEvent();
            } else if(event == 1) {
               return instance.isOpen()?1:0;
            } else if(event == 2) {
               instance.flush();
            } else if(event == 3) {
               instance.close();
            } else if(event == 4) {
               return instance.available();
            } else if(event == 5) {
               instance.write(buffer, length);
            } else if(event == 6) {
               return instance.isReady()?1:0;
            } else if(event == 7) {
               return instance.isClosed()?1:0;
            }
         }

         return 0;
      }
   }

   /**
    * Clears the staged key and value but leaves pendingType as it was.
    */
   public static void init() {
      SystemSetup.initialize();
      instance = new NullPlatformHandler();
      pendingKey = null;
      pendingValue = null;
      clearEvents();
   }

   /**
    * The length argument becomes the staged type for any code of 100 or more. For example, code
    * 102 changes only pendingType.
    */
   public static void setEventData(int type, int data, String value) {
      byte keyType = 100;
      byte valueType = 101;
      if(type == keyType) {
         pendingKey = value;
      } else if(type == valueType) {
         pendingValue = value;
      }

      pendingType = data;
   }

   /**
    * A which of 1 selects the first buffer, and any other value selects the second.
    */
   public static byte[] getBuffer(int which, int size) {
      return which == 1?getFirstBuffer(size):getSecondBuffer(size);
   }

   /**
    * Reused only when the length matches exactly. Any other size allocates a new zeroed array, and
    * the old contents are lost.
    */
   public static byte[] getFirstBuffer(int size) {
      if(firstBuffer == null || firstBuffer.length != size) {
         firstBuffer = new byte[size];
      }

      return firstBuffer;
   }

   public static byte[] getSecondBuffer(int size) {
      if(secondBuffer == null || secondBuffer.length != size) {
         secondBuffer = new byte[size];
      }

      return secondBuffer;
   }

   /**
    * A type of -1 means nothing was staged, and in that case the key and value are dropped. For
    * example, 100 with "a", then 101 with "b" and length 3, then 9 appends CodedText(3, "a", "b").
    */
   public static void commitEvent() {
      if(pendingType != -1) {
         events.addElement(new CodedText(pendingType, pendingKey, pendingValue));
      }

      pendingType = -1;
      pendingKey = null;
      pendingValue = null;
   }

   public static void clearEvents() {
      events.removeAllElements();
   }

   public static void shutdown() {
      if(instance != null) {
         // The controller is closed unless it already reports closed; the reference is dropped
         // either way.
         if(!instance.isClosed()) {
            instance.close();
         }

         instance = null;
      }

      pendingKey = null;
      pendingValue = null;
      clearEvents();
   }
}
