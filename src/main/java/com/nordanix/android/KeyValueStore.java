/*
 * Contract for a key-value store: configuration setters for name, slot, level and mode, state
 * queries, commit, flush, reload and close, and key lookups that return ints or strings.
 */
package com.nordanix.android;

public interface KeyValueStore {
   void flush();
   boolean isReady();
   boolean isOpen();
   void setName(String name);
   void setSlot(int slot);
   void setLevel(int level);
   void setMode(int mode);
   boolean isLocked();
   boolean isEnabled();
   void commit();
   int getVersion();
   boolean isDirty();
   void clearAll();
   String getIdentifier();
   void removeKey(String key);
   boolean isStored(String key);
   int readInt(String key);
   String readString(String key);
   String getStringValue(int id, String key);
   void reload();
   boolean hasKey(String key);
   void close();
}
