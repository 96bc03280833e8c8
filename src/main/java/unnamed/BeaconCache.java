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
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;

import brirera.ibeacon.sdk.BrireraApplication;
import brirera.ibeacon.sdk.settings.Debug;

public class BeaconCache
{
    private static final String tag = BeaconCache.class.getSimpleName();

    private BeaconCache() {}

    private static String getCacheDirectoryPath() {
        File externalFilesDir = BrireraApplication.getInstance().getExternalCacheDir();
        String path = (externalFilesDir == null) ? null : StringConcat.concat(externalFilesDir.getAbsolutePath(), "/");
        path = (path == null) ? null : StringConcat.concat(path, "beaconContent");
        return path;
    }

    public static File getCacheDirectory()
    {
        String path = getCacheDirectoryPath();
        if (path == null) return null;
        File directory = new File(path);
        directory.mkdirs();
        if (!directory.exists()) return null;
        return directory;
    }

    private static File getCacheFile(String fileName)
    {
        String path = getCacheDirectoryPath();
        if (path == null) return null;
        return new File(StringConcat.concat(path, "/", fileName));
    }

    public static void saveBeacon(Beacon beacon)
    {
        if(beacon != null && beacon.hasContent())
        {
            saveMovement(beacon.getMovementContent(), beacon.getBrireraId());
            saveTimeTriggered(beacon.getTimeTriggeredContent(), beacon.getBrireraId());
        }
    }

    private static void writeObject2(File file, Serializable obj)
    {
        if (file != null)
        {
            ObjectOutputStream output = null;
            try {
                file.delete();
                file.createNewFile();
                output = new ObjectOutputStream(new FileOutputStream(file, false));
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

    private static Serializable readObject2(File file)
    {
        if (file != null && file.exists())
        {
            ObjectInputStream input = null;
            try {
                input = new ObjectInputStream(new FileInputStream(file));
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
                if (input != null) {
                    try {
                        input.close();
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
        writeObject2(getCacheFile(beaconId + "_movement"), list);
    }

    public static void saveTimeTriggered(PresenceContentList list, String beaconId)
    {
        writeObject2(getCacheFile(beaconId + "_timetriggered"), list);
    }

    public static ImmediateContentList loadMovement(String beaconId)
    {
        Serializable content = readObject2(getCacheFile(beaconId + "_movement"));
        if (content == null) return null;
        return (ImmediateContentList)content;
    }

    public static PresenceContentList loadTimeTriggered(String beaconId)
    {
        Serializable content = readObject2(getCacheFile(beaconId + "_timetriggered"));
        if (content == null) return null;
        return (PresenceContentList)content;
    }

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
