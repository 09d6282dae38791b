/*
 * Keeps app settings, an install identifier, a first-launch time and a JSON-serialized
 * ChargeIdleConstraints config in one private SharedPreferences file. Construction opens that file
 * and runs a one-time migration. The migration copies String, Set, Integer, Boolean, Float and
 * Long entries from an older preferences file, records a completion flag and then deletes a file
 * under the app's data directory. Every instance shares the static key table strings_s, logger_s,
 * the migrated flag and lock_s. lock_s serialises the migration and the read-then-create steps for
 * the install id and first-launch time. Each method takes an Object[] and casts its elements to
 * the types it needs.
 */
package app.net;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;

public class AppPrefs {

   public static final TaggedLogger logger_s;
   public SharedPreferences prefs;
   public static volatile boolean migrated;
   public static final Object lock_s;

   /**
    * Writes with apply(), which persists asynchronously; getInstallId calls this while holding
    * lock_s.
    */
   public void setStoredInstallId(Object[] args) {
      String id = (String)args[0];
      this.prefs.edit().putString(strings_s[26], id).apply();
   }

   /**
    * Stores the string form of the JSON built by toSettings; a JsonException is swallowed, so the
    * previously stored config stays as it was.
    */
   public void saveConfig(Object[] args) {
      ChargeIdleConstraints config = (ChargeIdleConstraints)args[0];

      try {
         this.prefs.edit().putString(strings_s[11], config.toSettings((new Object[0])).toString()).apply();
      } catch (JsonException ignored) {
      }

   }

   /**
    * A null result means no id is stored yet; getInstallId uses that to decide to generate one.
    */
   public String getStoredInstallId(Object[] args) {
      return this.prefs.getString(strings_s[24], (String)null);
   }

   /**
    * The old file's contents are read in one getAll() call. Its values are written through a
    * single editor, and any exception is logged with its stack trace printed instead of being
    * thrown.
    */
   public final void copyLegacyPreferences(Object[] args) {
      Context ctx = (Context)args[0];
      boolean verbose = TaggedLogger.verbose;

      try {
         SharedPreferences old = ctx.getSharedPreferences(strings_s[18], Context.MODE_PRIVATE);
         Map all = old.getAll();
         // With nothing to copy, only the completion flag is written, using a synchronous
         // commit(), and the deletion step is skipped.
         if(all.isEmpty()) {
            this.prefs.edit().putBoolean(strings_s[20], true).commit();
            return;
         }

         SharedPreferences.Editor editor = this.prefs.edit();
         Iterator entries = all.entrySet().iterator();
         boolean committed;

         // Each value of a recognised type is written and continue moves on to the next entry;
         // values of any other type are skipped. Once the iterator is exhausted, control reaches
         // the flag-and-commit step below.
         while(true) {
            if(entries.hasNext()) {
               Map.Entry entry = (Map.Entry)entries.next();
               Object value = entry.getValue();
               boolean isString = value instanceof String;
               if(verbose) {
                  committed = isString;
                  break;
               }

               if(isString) {
                  editor.putString((String)entry.getKey(), (String)value);
                  if(!verbose) {
                     continue;
                  }
               }

               if(value instanceof Set) {
                  editor.putStringSet((String)entry.getKey(), (Set)value);
                  if(!verbose) {
                     continue;
                  }
               }

               if(value instanceof Integer) {
                  editor.putInt((String)entry.getKey(), ((Integer)value).intValue());
                  if(!verbose) {
                     continue;
                  }
               }

               if(value instanceof Boolean) {
                  editor.putBoolean((String)entry.getKey(), ((Boolean)value).booleanValue());
                  if(!verbose) {
                     continue;
                  }
               }

               if(value instanceof Float) {
                  editor.putFloat((String)entry.getKey(), ((Float)value).floatValue());
                  if(!verbose) {
                     continue;
                  }
               }

               if(value instanceof Long) {
                  editor.putLong((String)entry.getKey(), ((Long)value).longValue());
               }

               if(!verbose) {
                  continue;
               }
            }

            // The flag goes into the same editor, so the copied values and the completion marker
            // are persisted by one commit.
            editor.putBoolean(strings_s[20], true);
            committed = editor.commit();
            break;
         }

         // commit() returns whether the write succeeded; the old file is deleted only after a
         // successful write, so a failed copy leaves its source in place.
         if(!committed) {
            logger_s.log(new Object[]{Level.WARNING, strings_s[22]});
            return;
         }

         this.deleteLegacyFile(new Object[]{ctx});
      } catch (Exception ex) {
         logger_s.log(new Object[]{Level.WARNING, strings_s[6]});
         ex.printStackTrace();
      }
   }

   /**
    * Resolves the file as a child of a directory under the app's dataDir. A missing file is a
    * no-op, a failed delete logs the absolute path, and exceptions are logged rather than thrown.
    */
   public final void deleteLegacyFile(Object[] args) {
      Context ctx = (Context)args[0];

      try {
         String dataDir = ctx.getApplicationInfo().dataDir;
         File dir = new File(dataDir, strings_s[0]);
         File file = new File(dir, strings_s[23]);
         if(!file.exists()) {
            return;
         }

         if(!file.delete()) {
            logger_s.log(new Object[]{Level.WARNING, strings_s[10] + file.getAbsolutePath()});
         }
      } catch (Exception ex) {
         logger_s.log(new Object[]{Level.WARNING, strings_s[2]});
         ex.printStackTrace();
      }

   }

   /**
    * Double-checked locking: the volatile static flag lets later calls skip the lock in this
    * process, and the re-check inside the lock stops two racing threads from both copying. The
    * persisted flag covers later process starts. migrated is set even when the copy failed, so it
    * is not retried in this process.
    */
   public final void migrateIfNeeded(Object[] args) {
      Context ctx = (Context)args[0];
      if(!migrated) {
         synchronized(lock_s) {
            if(!migrated) {
               boolean alreadyMigrated = this.prefs.getBoolean(strings_s[21], false);
               if(alreadyMigrated) {
                  migrated = true;
                  return;
               }

               this.copyLegacyPreferences(new Object[]{ctx});
               migrated = true;
            }

         }
      }
   }

   /**
    * Factory that takes the Context from args[0] and delegates to the constructor.
    */
   public static AppPrefs create(Object[] args) {
      Context context = (Context)args[0];
      return new AppPrefs(context);
   }

   /**
    * Migration runs synchronously here, so constructing an instance may do disk reads and writes
    * on the calling thread.
    */
   public AppPrefs(Context context) {
      this.prefs = context.getSharedPreferences(strings_s[16], Context.MODE_PRIVATE);
      this.migrateIfNeeded(new Object[]{context});
   }

   /**
    * Tests only for the key's presence, whatever value it holds.
    */
   public boolean hasInstallMarker(Object[] args) {
      return this.prefs.contains(strings_s[19]);
   }

   /**
    * The lock makes read-then-create atomic among callers of this method, so two threads cannot
    * each generate and store a different random UUID string.
    */
   public String getInstallId(Object[] args) {
      synchronized(lock_s) {
         String id = this.getStoredInstallId(new Object[0]);
         if(id == null) {
            id = UUID.randomUUID().toString();
            this.setStoredInstallId(new Object[]{id});
         }

         return id;
      }
   }

   /**
    * args[0] chooses the fallback: true gives a fresh default instance and false gives null. The
    * same fallback applies whether nothing is stored or the stored JSON fails to parse; otherwise
    * a new instance is filled from the JSON through fromSettings.
    */
   public ChargeIdleConstraints loadConfig(Object[] args) {
      boolean defaultValue = (Boolean)args[0];
      String json = this.prefs.getString(strings_s[4], (String)null);
      if(json == null) {
         return defaultValue?ChargeIdleConstraints.create():null;
      } else {
         try {
            ChargeIdleConstraints config = ChargeIdleConstraints.create();
            config.fromSettings(new Object[]{new ConfigReader(json)});
            return config;
         } catch (JsonException ex) {
            return defaultValue?ChargeIdleConstraints.create():null;
         }
      }
   }

   /**
    * Holds a time in whole seconds as an int.
    */
   public void setFirstLaunchTime(Object[] args) {
      int timestamp = ((Integer)args[0]).intValue();
      this.prefs.edit().putInt(strings_s[12], timestamp).apply();
   }

   public int getFirstLaunchTime(Object[] args) {
      return this.prefs.getInt(strings_s[13], 0);
   }

   /**
    * Zero means unset, so a stored value of 0 is treated as absent and replaced. For example, a
    * clock reading of 12345678 ms is stored and returned as 12345.
    */
   public int getOrCreateFirstLaunchTime(Object[] args) {
      synchronized(lock_s) {
         int existing = this.getFirstLaunchTime(new Object[0]);
         if(existing == 0) {
            int now = (int)(System.currentTimeMillis() / 1000L);
            this.setFirstLaunchTime(new Object[]{Integer.valueOf(now)});
            return now;
         } else {
            return existing;
         }
      }
   }

   public boolean isEnabledFlag(Object[] args) {
      return this.prefs.getBoolean(strings_s[1], false);
   }

   public boolean hasSeenIntro(Object[] args) {
      return this.prefs.getBoolean(strings_s[9], false);
   }

   /**
    * Defaults to true when the key is absent, as isPushEnabled does, while isEnabledFlag and
    * hasSeenIntro default to false.
    */
   public boolean isTelemetryEnabled(Object[] args) {
      return this.prefs.getBoolean(strings_s[8], true);
   }

   public boolean isPushEnabled(Object[] args) {
      return this.prefs.getBoolean(strings_s[15], true);
   }

   /**
    * Checks only for the key's presence, so it returns true after any call to setRatingPrompted,
    * whatever boolean was written.
    */
   public boolean hasRatingPrompted(Object[] args) {
      return this.prefs.contains(strings_s[25]);
   }

   public void setNotifyEnabled(Object[] args) {
      boolean enabled = ((Boolean)args[0]).booleanValue();
      this.prefs.edit().putBoolean(strings_s[5], enabled).apply();
   }

   public void setReviewEnabled(Object[] args) {
      boolean enabled = ((Boolean)args[0]).booleanValue();
      this.prefs.edit().putBoolean(strings_s[17], enabled).apply();
   }

   public void setPushEnabled(Object[] args) {
      boolean enabled = ((Boolean)args[0]).booleanValue();
      this.prefs.edit().putBoolean(strings_s[15], enabled).apply();
   }

   public void setRatingPrompted(Object[] args) {
      boolean prompted = ((Boolean)args[0]).booleanValue();
      this.prefs.edit().putBoolean(strings_s[25], prompted).apply();
   }

   public void setAccountName(Object[] args) {
      String name = (String)args[0];
      this.prefs.edit().putString(strings_s[7], name).apply();
   }

   /**
    * Returns an empty string rather than null when no value is stored.
    */
   public String getAuthToken(Object[] args) {
      return this.prefs.getString(strings_s[3], "");
   }

   /**
    * Key table built once in the static initializer; the methods above index into it by position.
    */
   public static final String[] strings_s;

   static {
      // Decodes 27 entries in order from two blocks. The first block starts with length 12 and
      // ends at offset 386; each later length is read from the char just after the previous entry.
      String[] decoded = new String[27];
      String data = "";
      int end = 386;
      int length = 12;
      int offset = -1;
      int count = 0;
      boolean lastBlock = false;

      // each entry is preceded by its length and masked with a repeating 7-char XOR key
      while(true) {
         int start = offset + 1;
         char[] c = data.substring(start, start + length).toCharArray();

         for(int i = 0; i < c.length; ++i) {
            short key;
            switch(i % 7) {
            case 0:
               key = 108;
               break;
            case 1:
               key = 117;
               break;
            case 2:
               key = 46;
               break;
            case 3:
               key = 127;
               break;
            case 4:
               key = 70;
               break;
            case 5:
               key = 13;
               break;
            default:
               key = 42;
            }

            c[i] = (char)(c[i] ^ key);
         }

         decoded[count++] = CharArrayStrings.internChars(c);
         offset = start + length;
         // While the next offset is still before the block's end, the char there gives the next
         // entry's length.
         if(offset < end) {
            length = data.charAt(offset);
            continue;
         }

         // On the second block's exhaustion decoding stops. The first exhaustion instead resets
         // data, end, length and offset for the final block.
         if(lastBlock) {
            break;
         }

         data = "";
         end = 17;
         length = 13;
         offset = -1;
         lastBlock = true;
      }

      // Assigned before the logger is created, because creating it reads entry 14 of this table.
      strings_s = decoded;
      logger_s = TaggedLogger.forTag((new Object[]{strings_s[14]}));
      migrated = false;
      // One lock object shared by every AppPrefs instance, so the guarded sections stay serialised
      // across instances.
      lock_s = new Object();
   }
}
