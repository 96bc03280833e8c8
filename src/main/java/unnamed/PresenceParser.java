/*
 * Parses presence content: the shared fields go through ContentParser.parseInto, then presenceTime
 * is converted from seconds to milliseconds, so 30 becomes 30000. A missing or invalid
 * presenceTime makes the whole item null.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class PresenceParser extends ContentParser {

    @Override
    public ApiModel parse(JSONObject json)
    {
        PresenceContent content = (PresenceContent) ContentParser.parseInto(json, new PresenceContent());
        if (content == null) {
            return null;
        }
        try {
            // presenceTime comes in seconds
            content.setPresenceTime(json.getLong("presenceTime") * 1000L);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return content;
    }
}
