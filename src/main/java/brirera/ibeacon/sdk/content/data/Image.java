/*
 * Holds a CDN base URI and a list of file names, read from the JSON keys "cdnUri" and "files", and
 * builds image URLs by joining the base, the variant's path part and one file name.
 */
package brirera.ibeacon.sdk.content.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Image implements Serializable {

    /**
     * Image variant; convert() gives the path part put between the cdn uri and the file name.
     */
    public enum Type {
        DETAIL("/detail/");

        private final String path;

        Type(String path) {
            this.path = path;
        }

        public String convert() {
            return path;
        }
    }

    public Image() {

    }

    public Image(JSONObject json) {
        // On a JSONException the fields read so far are kept: a missing "cdnUri" leaves both
        // fields null, and a missing "files" leaves files null.
        try {
            cdnUri = json.getString("cdnUri");
            JSONArray filesArray = json.getJSONArray("files");
            this.files = new ArrayList<String>(filesArray.length());
            for (int i = 0; i < filesArray.length(); i++) {
                this.files.add(filesArray.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String cdnUri;
    private List<String> files;

    public List<String> getFiles() {
        return files;
    }

    public void setFiles(List<String> files) {
        this.files = files;
    }

    public String getCdnUri() {
        return cdnUri;
    }

    public void setCdnUri(String cdnUri) {
        this.cdnUri = cdnUri;
    }

    public String getUrl() {
        return getUrl(Type.DETAIL, 0);
    }

    public String getUrl(Type type, int index) {
        String typeStr = type.convert();

        // A null or empty cdnUri returns null before files is read.
        if (cdnUri == null || cdnUri.isEmpty()) {
            return null;
        }

        // With cdnUri "cdn" and files ["a.png", "b.png"], index 1 gives "cdn/detail/b.png" and
        // index 2 gives null; the index must not be negative.
        if (files.size() > index) {
            // cdn uri + image type + file name
            String filename = files.get(index);
            return cdnUri + typeStr + filename;
        } else {
            return null;
        }
    }
}
