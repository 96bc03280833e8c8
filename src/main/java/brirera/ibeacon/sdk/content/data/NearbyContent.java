package brirera.ibeacon.sdk.content.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import brirera.ibeacon.sdk.settings.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NearbyContent holds Nearby details.
 */
public class NearbyContent implements Parcelable, Serializable {

    private int notificationId;

    private String title;
    private String body;
    private String url;
    private String type;

    private String placeId;
    private String placeName;
    private String placeLogoUrl;

    /**
     * JSONObject is not Serializable, so Java serialization writes the data as its text.
     */
    private transient JSONObject data;

    private Image image;


    /**
     * Fields are read in exactly the order writeToParcel writes them; both must change together.
     */
    public static final Creator CREATOR = new Creator() {
        public NearbyContent createFromParcel(Parcel source) {
            return new NearbyContent(source);
        }

        public NearbyContent[] newArray(int size) {
            return new NearbyContent[size];
        }
    };

    public NearbyContent() {
    }

    protected NearbyContent(Parcel in) {
        notificationId = in.readInt();
        title = in.readString();
        body = in.readString();
        url = in.readString();

        type = in.readString();

        placeId = in.readString();
        placeName = in.readString();
        placeLogoUrl = in.readString();

        // Image travels as a Serializable, so it must stay Serializable and all its fields too.
        image = (Image) in.readSerializable();

        try {
            // A null data is written as "{}", so after a parcel round trip data is an empty
            // object, never null.
            data = new JSONObject(in.readString());
        } catch (JSONException e) {
            if (Debug.isLog()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(notificationId);
        dest.writeString(title);
        dest.writeString(body);
        dest.writeString(url);

        dest.writeString(type);

        dest.writeString(placeId);
        dest.writeString(placeName);
        dest.writeString(placeLogoUrl);

        dest.writeSerializable(image);
        // Written last, matching the read order in the Parcel constructor.
        dest.writeString(data == null ? "{}" : data.toString());
    }

    /**
     * Returns the nearby notificationId.
     * This notificationId should use with notification, when it shows.
     *
     * @return nearby notification id.
     */
    public int getNotificationId() {
        return notificationId;
    }

    /**
     * Set the nearby notificationId.
     *
     * @param notificationId nearby notification id.
     */
    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    /**
     * Returns the nearby title.
     *
     * @return nearby title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Set the nearby title.
     *
     * @param title nearby title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the nearby body.
     *
     * @return nearby body
     */
    public String getBody() {
        return body;
    }

    /**
     * Set the nearby body.
     *
     * @param body nearby body
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Returns the nearby url.
     *
     * @return nearby url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Set the nearby url.
     *
     * @param url nearby url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return beacon content type: url, html, etc
     */
    public String getType() {
        return type;
    }

    /**
     * @param type beacon content type: url, html, etc
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * @return place unique identifier
     */
    public String getPlaceId() {
        return placeId;
    }

    /**
     * @param placeId place unique identifier
     */
    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    /**
     * @return place name
     */
    public String getPlaceName() {
        return placeName;
    }

    /**
     * @param placeName place name
     */
    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    /**
     * @return place logo url
     */
    public String getPlaceLogoUrl() {
        return placeLogoUrl;
    }

    /**
     * @param placeLogoUrl place logo url
     */
    public void setPlaceLogoUrl(String placeLogoUrl) {
        this.placeLogoUrl = placeLogoUrl;
    }

    /**
     * @return custom user's data
     */
    public JSONObject getData() {
        return data;
    }

    /**
     * @param data custom user's data
     */
    public void setData(JSONObject data) {
        this.data = data;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(data == null ? null : data.toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String text = (String) in.readObject();
        try {
            data = text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            if (Debug.isLog()) {
                e.printStackTrace();
            }
        }
    }
}
