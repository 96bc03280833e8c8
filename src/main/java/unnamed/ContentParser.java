package unnamed;

import brirera.ibeacon.sdk.content.data.Image;
import brirera.ibeacon.sdk.content.data.Proximity;
import brirera.ibeacon.sdk.settings.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Парсер контента, представленного в виде json объекта
 */
public class ContentParser  {
    public ApiModel parse(JSONObject json) {
        return parseInto(json, new ApiModel());
    }

    /**
     * Общий парсер контента
     * @param json json объект контента
     * @param contentItem объект, в который записываются считанные данные
     * @return заполненный объект или null при ошибке разбора
     */
    public static ApiModel parseInto(JSONObject json, ApiModel contentItem) {
        try {
            contentItem.setId(json.getString("_id"));
            contentItem.setType(json.getString("type"));

            JSONArray array = json.getJSONArray("proximity");
            Proximity proximity[] = new Proximity[array.length()];
            for (int i = 0; i < array.length(); i++) {
                int code = array.getInt(i);
                // Each code is an ordinal of Proximity; an unknown code fails the item.
                if (code < 0 || code >= Proximity.values().length) {
                    throw new JSONException("unknown proximity " + code);
                }
                proximity[i] = Proximity.values()[code];
            }
            contentItem.setProximity(proximity);
            if (json.has("cooldown")) {
                try {
                    // Seconds are converted to milliseconds, so 30 becomes 30000. A non-numeric
                    // value gives 0.
                    contentItem.setCooldown(json.getLong("cooldown") * 1000);
                } catch (JSONException cooldownException) {
                    if (Debug.isLog()) cooldownException.printStackTrace();
                    contentItem.setCooldown(0L);
                }
            }
            if (json.has("repeat"))
                contentItem.setRepeat(json.getBoolean("repeat"));
            if (json.has("title"))
                contentItem.setTitle(json.getString("title"));
            if (json.has("body"))
                contentItem.setBody(json.getString("body"));
            if (json.has("url"))
                contentItem.setUrl(json.getString("url"));
            if (json.has("image"))
                contentItem.setImage(new Image(json.getJSONObject("image")));

            try {
                if (json.has("startDate") && json.has("endDate")) {
                    // getInt narrows values beyond the int range before they are widened. A bad
                    // value keeps the previous dates; the same applies to times below.
                    contentItem.setStartDate(json.getInt("startDate"));
                    contentItem.setEndDate(json.getInt("endDate"));
                }
            } catch (JSONException startEndDateException) {
                startEndDateException.printStackTrace();
            }

            try {
                if (json.has("startTime") && json.has("endTime")) {
                    contentItem.setStartTime(json.getInt("startTime"));
                    contentItem.setEndTime(json.getInt("endTime"));
                }
            } catch (JSONException startEndTimeException) {
                startEndTimeException.printStackTrace();
            }

            if (json.has("place")) {
                // A place without _id fails the whole item.
                JSONObject place = (JSONObject) json.get("place");
                contentItem.setPlaceId(place.getString("_id"));

                if (place.has("directImage")) {
                    contentItem.setPlaceDirectImage(place.getString("directImage"));
                }

                if (place.has("name")) {
                    contentItem.setPlaceName(place.getString("name"));
                }
            }

            JSONObject data;
            if (json.has("data")) {
                data = json.getJSONObject("data");
            } else {
                // Data is never null after parsing.
                data = new JSONObject();
            }
            contentItem.setData(data);

            return contentItem;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Сообщение показывается мгновенно или с задержкой, проверяется по полю json
     */
    private static boolean isImmediate(JSONObject json) {
        // A missing, zero, negative or unreadable presenceTime counts as immediate.
        try {
            return !json.has("presenceTime") || json.getLong("presenceTime") <= 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     *
     * @param array Массив json в котором сожержиться набор контентов
     * @param immediateList список мгновенно показываемых контентов
     * @param presenceTimeList список с задержкой
     */
    public static void parseAll(final JSONArray array,
                                final ImmediateContentList immediateList,
                                final PresenceContentList presenceTimeList) {

        final ContentParser immediateContentParser = new ImmediateContentParser();
        final ContentParser presenceTimeContentParser = new PresenceParser();

        if(array == null) {
            return;
        }

        /**
         * Делаем проход по всем элементам контентов
         */
        for (int i = 0; i < array.length(); i++) {
            try {
                /**
                 * Получаем JSON-объект из массива JSONS-объектов
                 */
                final JSONObject json = array.getJSONObject(i);

                /**
                 * Если полученный JSON-объект содержит время задержки показа сообщения, то вносим
                 * его в список с отложенным показом
                 *
                 * В другом случае вносим его в список с мгновенным показом
                 */
                if (isImmediate(json)) {
                    ImmediateContent contentItem = (ImmediateContent)immediateContentParser.parse(json);
                    immediateList.add(contentItem, true);
                } else {
                    PresenceContent content = (PresenceContent)presenceTimeContentParser.parse(json);
                    presenceTimeList.add(content, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
