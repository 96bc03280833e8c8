/*
 * Persists each beacon's two content lists as Java-serialized files under the app's external cache
 * directory and reads them back, so a beacon's content can be restored when it is seen again.
 * saveBeacon writes one file per list, named from the beacon id plus "_movement" or
 * "_timetriggered". restoreBeacon loads both files and marks the beacon as having content.
 * getCacheDirectory, getCacheFile, writeObject and readObject form the shared path: each returns
 * null, or does nothing, when external storage is unavailable, and I/O failures are swallowed and
 * only printed when debug logging is on. Reading admits only the classes listed in cacheClasses.
 */
package unnamed;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import brirera.ibeacon.sdk.BrireraApplication;
import brirera.ibeacon.sdk.content.data.Image;
import brirera.ibeacon.sdk.content.data.Proximity;
import brirera.ibeacon.sdk.settings.Debug;

public class BeaconCache
{
    private static final String tag = BeaconCache.class.getSimpleName();

    /**
     * The classes that a cache file holds; a file that names any other class is not read.
     */
    private static final List<String> cacheClasses = Arrays.asList(ImmediateContentList.class.getName(),
            PresenceContentList.class.getName(), ContentList.class.getName(), ImmediateContent.class.getName(),
            PresenceContent.class.getName(), ApiModel.class.getName(), Image.class.getName(),
            Proximity.class.getName(), Proximity[].class.getName(), Enum.class.getName(), ArrayList.class.getName());

    private BeaconCache() {}

    /**
     * Builds the path of the beaconContent folder inside the external cache directory, or returns
     * null when getExternalCacheDir gives null (for example when shared storage is not mounted);
     * checking for null at each step keeps a missing directory out of StringConcat, which throws
     * on null parts in debug mode.
     */
    private static String getCacheDirectoryPath() {
        File externalCacheDir = BrireraApplication.getInstance().getExternalCacheDir();
        String path = (externalCacheDir == null) ? null : StringConcat.concat(externalCacheDir.getAbsolutePath(), "/");
        path = (path == null) ? null : StringConcat.concat(path, "beaconContent");
        return path;
    }

    public static File getCacheDirectory()
    {
        String path = getCacheDirectoryPath();
        if (path == null) return null;
        File directory = new File(path);
        // mkdirs returns false both on failure and when the folder already exists, so success is
        // judged by exists() afterwards rather than by its result.
        directory.mkdirs();
        if (!directory.exists()) return null;
        return directory;
    }

    /**
     * Returns null if the cache folder cannot be made; writeObject and readObject both treat a
     * null file as nothing to do.
     */
    private static File getCacheFile(String fileName)
    {
        File directory = getCacheDirectory();
        if (directory == null) return null;
        return new File(StringConcat.concat(directory.getAbsolutePath(), "/", fileName));
    }

    /**
     * Nothing is written for a null beacon or one without content, so an earlier cache file for
     * that beacon stays as it was.
     */
    public static void saveBeacon(Beacon beacon)
    {
        if(beacon != null && beacon.hasContent())
        {
            saveMovement(beacon.getMovementContent(), beacon.getBrireraId());
            saveTimeTriggered(beacon.getTimeTriggeredContent(), beacon.getBrireraId());
        }
    }

    private static void writeObject(File file, Serializable obj)
    {
        if (file != null)
        {
            ObjectOutputStream output = null;
            try {
                // If serialization fails after this point, the file may be left empty or partial;
                // readObject then meets an EOF or corrupt-stream error for it and returns null.
                file.delete();
                file.createNewFile();
                output = new ObjectOutputStream(new FileOutputStream(file, false));
                // A null obj is written as a null reference, which readObject later returns as
                // null, the same result as having no cache file.
                output.writeObject(obj);
                output.flush();
            } catch (FileNotFoundException e) {
                if (Debug.isLog()) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                if (Debug.isLog()) {
                    e.printStackTrace();
                }
            } finally {
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        if (Debug.isLog()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        else
        {
            if (Debug.isLog()) {
                Log.e(tag, "Beacon cache file cant created");
            }
        }
    }

    /**
     * Returns the deserialized object, or null when the file is null, missing, unreadable or
     * rejected; no checked exception reaches the caller.
     */
    private static Serializable readObject(File file)
    {
        if (file != null && file.exists())
        {
            FileInputStream fileInput = null;
            ObjectInputStream input = null;
            try {
                input = new ObjectInputStream(fileInput = new FileInputStream(file)) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        // resolveClass is called for every class descriptor in the stream,
                        // including serializable superclasses such as Enum for enum types and
                        // array types under their JVM names, so a new field type or superclass in
                        // the cached content must be added to cacheClasses, or existing cache
                        // files will be rejected here and deleted.
                        if (!cacheClasses.contains(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "not a beacon cache class");
                        }
                        return super.resolveClass(desc);
                    }
                };
                return (Serializable)input.readObject();
            } catch (FileNotFoundException e) {
                if (Debug.isLog()) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e) {
                if (Debug.isLog()) {
                    e.printStackTrace();
                }
            } catch (OptionalDataException e) {
                if (Debug.isLog()) {
                    e.printStackTrace();
                }
            } catch (StreamCorruptedException e) {
                if (Debug.isLog()) {
                    e.printStackTrace();
                }
            } catch (InvalidClassException e) {
                if (Debug.isLog()) {
                    e.printStackTrace();
                    Log.e(tag, "deleting old format file");
                }
                // Both a class outside the allowed list and a class-version mismatch raise
                // InvalidClassException; only here is the file deleted, so the next read finds no
                // file instead of failing again, while other errors keep the file.
                file.delete();
            } catch (IOException e) {
                if (Debug.isLog()) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                if (Debug.isLog()) {
                    e.printStackTrace();
                }
            } finally {
                if (fileInput != null) {
                    try {
                        fileInput.close();
                    } catch (IOException e) {
                        if (Debug.isLog()) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return null;
    }

    public static void saveMovement(ImmediateContentList list, String beaconId)
    {
        // The file name is the beacon id plus a suffix; for example, id "42" gives the file
        // 42_movement inside the beaconContent folder.
        writeObject(getCacheFile(beaconId + "_movement"), list);
    }

    public static void saveTimeTriggered(PresenceContentList list, String beaconId)
    {
        writeObject(getCacheFile(beaconId + "_timetriggered"), list);
    }

    public static ImmediateContentList loadMovement(String beaconId)
    {
        Serializable content = readObject(getCacheFile(beaconId + "_movement"));
        if (content == null) return null;
        return (ImmediateContentList)content;
    }

    public static PresenceContentList loadTimeTriggered(String beaconId)
    {
        Serializable content = readObject(getCacheFile(beaconId + "_timetriggered"));
        if (content == null) return null;
        return (PresenceContentList)content;
    }

    /**
     * The beacon must not be null. Each list is restored on its own: if only the movement file
     * exists, the beacon gets that list and hasContent true, and the method returns true; a list
     * with no readable file leaves the beacon's current one unchanged.
     */
    public static boolean restoreBeacon(Beacon beacon)
    {
        boolean wasRestored = false;

        ImmediateContentList movement = loadMovement(beacon.getBrireraId());
        if(movement != null)
        {
            beacon.setMovementContent(movement);
            beacon.setHasContent(true);
            wasRestored = true;
        }

        PresenceContentList timeTriggered = loadTimeTriggered(beacon.getBrireraId());
        if(timeTriggered != null)
        {
            beacon.setTimeTriggeredContent(timeTriggered);
            beacon.setHasContent(true);
            wasRestored = true;
        }

        return wasRestored;
    }

    /**
     * Deletes every entry directly inside the cache folder, which means all beacons' files;
     * listFiles gives null on an I/O error, in which case nothing is deleted.
     */
    public static void clearCache()
    {
        File cacheDir = getCacheDirectory();

        if(cacheDir == null)
            return;

        File[] cacheFiles = cacheDir.listFiles();
        if(cacheFiles == null)
            return;

        for(File file : cacheFiles)
        {
            file.delete();
        }
    }
}
