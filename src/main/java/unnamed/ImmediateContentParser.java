/*
 * Parses a content JSON object into a new ImmediateContent through the shared parseInto.
 */
package unnamed;

import org.json.JSONObject;

public final class ImmediateContentParser extends ContentParser {
    @Override
    public final ApiModel parse(JSONObject json) {
        return parseInto(json, new ImmediateContent());
    }
}
