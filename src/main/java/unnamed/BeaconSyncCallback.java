package unnamed;

import android.util.Log;

import com.koushikdutta.async.http.AsyncHttpResponse;

import java.util.Iterator;

import brirera.ibeacon.sdk.broadcast.receiver.SyncCacheBroadcast;
import brirera.ibeacon.sdk.settings.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Класс реализует интерфейс приема ответа от сервера на запрос синхронизации битов
 */
public final class BeaconSyncCallback extends ApiCallback {
    public BeaconSyncCallback() {
    }

    public final void onError(Exception e, AsyncHttpResponse response, Object result) {
    }

    /**
     * Expects a JSON object mapping each beacon key to an array of content objects. Results that
     * are not a JSON object are ignored.
     */
    public final void onResult(Exception e, AsyncHttpResponse response, Object result) {
        if (result instanceof JSONObject) {
            JSONObject json = (JSONObject) result;

            /**
             * Получаем сервис, который осуществляет сканирование битов
             */
            BeaconScanner scanner = BeaconScanner.getInstance();

            // Stays null when the scanner is absent, which skips all parsing below.
            Iterator<String> iterator = null;

            /**
             * Если сервис сканирования битов работает, то обрабатываем ответ
             */
            if (scanner != null) {
                /**
                 * Если количество считанных из ответа JSON битов больше чем 0, то очищаем локальный кеш
                 */
                if (json.length() > 0) {
                    BeaconCache.clearCache();
                }

                /**
                 * Записываем в переменную итератор ключей из считанного из ответа JSON
                 */
                iterator = json.keys();

                /**
                 * Если включено логирование, то выводим количество считанных битов из ответа
                 */
                if (Debug.isLog()) {
                    Log.i(SyncCacheBroadcast.getTag(), "Synced " + json.length() + " beacons data");
                }
            }

            /**
             * Создаем экземпляр парсера контента
             */
            ContentParser parser = new ContentParser();

            /**
             * Если итератор не равен нулю, то продолжаем работу
             */
            if (iterator != null) {

                /**
                 * Делаем проход по всем ключам JSON
                 */
                while (iterator.hasNext()) {
                    // A key whose value is not an array fails here, is logged and skipped, and the
                    // remaining keys are still processed.
                    String key = iterator.next();

                    try {
                        JSONArray array = json.getJSONArray(key);

                        /**
                         * Получаем экземпляр бита из сервиса сканирования
                         */
                        Beacon beacon = BeaconScanner.getInstance().getBeacons().getMap().get(key);

                        /**
                         * Создаем коллекцию списков контентов с мгновенным показом
                         */
                        ImmediateContentList immediateContentList = new ImmediateContentList();

                        /**
                         * Создаем коллекцию списков контентов с отложенным показом по времени
                         */
                        PresenceContentList presenceContentList = new PresenceContentList();
                         // New contents are parsed first, then existing ones are appended to the
                         // same lists.
                         parser.parseAll(array, immediateContentList, presenceContentList);

                        ImmediateContentList cachedImmediateList;
                        PresenceContentList cachedPresenceList;

                        /**
                         * Если считанный биток не содержатся в текущей коллекции обрабатываемых битов,
                         * то загружаем из кеша контенты сработавшие по отложенному времени и контента с мгноветным
                         * показом
                         */
                        if (beacon == null) {
                            // This reads back from the cache, which may have been cleared above
                            // during this same response.
                            cachedImmediateList = BeaconCache.loadMovement(key);
                            cachedPresenceList = BeaconCache.loadTimeTriggered(key);

                            /**
                             * Добавляем к парседеным данным данные которые получены из файла кэша
                             */
                            immediateContentList.addAll(cachedImmediateList);
                            presenceContentList.addAll(cachedPresenceList);
                        } else {

                            /**
                             * Добавляем к парседеным данным данные которые получены из текущей коллекции битов
                             */
                            immediateContentList.addAll(beacon.getMovementContent());
                            presenceContentList.addAll(beacon.getTimeTriggeredContent());

                            /**
                             * Устанавливаем новые значения
                             */
                            beacon.setMovementContent(immediateContentList);
                            beacon.setTimeTriggeredContent(presenceContentList);
                        }

                        /**
                         * Сохраним распарсеный контент в локальном кэше
                         */
                        BeaconCache.saveMovement(immediateContentList, key);
                        BeaconCache.saveTimeTriggered(presenceContentList, key);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                // The contents are stored: the next sync waits for the success interval.
                SyncCacheBroadcast.getPreferences().edit().putBoolean("last_sync_result", true).putLong("last_sync_time", System.currentTimeMillis()).commit();

            }

            /**
             * Если включено логирование, то выводим информацию о завершении синхронизации битов
             */
            if (Debug.isLog()) {
                Log.i(SyncCacheBroadcast.getTag(), "Finish sync beacons data, isError=" + (e != null));
            }

        }
    }
}
