/*
 * Finds the iBeacon frame in a raw advertisement and extracts the uuid, major, minor and
 * calibrated txPower. The scan's rssi is carried along unchanged. The package-visible fields are
 * read by Beacon's constructor, and instances are created only when parse finds a match.
 */
package unnamed;

/**
 * Reads an iBeacon advertisement out of a Bluetooth LE scan record.
 */
public final class BeaconParser {
    final String uuid;
    final int major;
    final int minor;
    final int txPower;
    final int rssi;

    private BeaconParser(String uuid, int major, int minor, int txPower, int rssi) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.txPower = txPower;
        this.rssi = rssi;
    }

    /**
     * Walks the advertising structures (length, type, data) and returns the first manufacturer
     * specific one with Apple's company id and the iBeacon prefix 02 15, or null.
     */
    public static BeaconParser parse(byte[] scanRecord, int rssi) {
        if (scanRecord == null) {
            return null;
        }
        int start = 0;
        // A zero length byte ends the structures, and so does a structure running past the end of
        // the record.
        while (start < scanRecord.length && scanRecord[start] != 0) {
            // Each structure is a length byte followed by that many bytes, so the next one starts
            // at start + 1 + length.
            int end = start + 1 + (scanRecord[start] & 0xFF);
            if (end > scanRecord.length) {
                return null;
            }
            // end - start of 27 means a length byte of 26: type, 2-byte company id, 2-byte prefix,
            // 16-byte uuid, 2-byte major, 2-byte minor and one txPower byte.
            if (end - start == 27 && (scanRecord[start + 1] & 0xFF) == 0xFF && scanRecord[start + 2] == 0x4C
                    && scanRecord[start + 3] == 0x00 && scanRecord[start + 4] == 0x02 && scanRecord[start + 5] == 0x15) {
                StringBuilder uuid = new StringBuilder();
                for (int i = 0; i < 16; i++) {
                    // Dashes before bytes 4, 6, 8 and 10 give the 8-4-4-4-12 text form.
                    if (i == 4 || i == 6 || i == 8 || i == 10) {
                        uuid.append('-');
                    }
                    uuid.append(String.format("%02x", scanRecord[start + 6 + i] & 0xFF));
                }
                // Major and minor are big-endian unsigned 16-bit values, from 0 to 65535.
                int major = ((scanRecord[start + 22] & 0xFF) << 8) | (scanRecord[start + 23] & 0xFF);
                int minor = ((scanRecord[start + 24] & 0xFF) << 8) | (scanRecord[start + 25] & 0xFF);
                // txPower stays a signed byte, so a stored 0xC5 becomes -59.
                return new BeaconParser(uuid.toString(), major, minor, scanRecord[start + 26], rssi);
            }
            start = end;
        }
        return null;
    }
}
