/*
 * The air between the phone and the stand-in BLE devices, as Robolectric shadows of the LE scanner
 * and of BluetoothAdapter.startLeScan: a device that advertises (BleReader, Wristband) is reported to
 * every scan started afterwards; a scanner scan gets it when its filters match, an empty filter list
 * matching all, as on a phone (Robolectric's own shadows report nothing to a new scan). Tests with
 * BLE devices use @Config(shadows = {LeScanner.class, LeScanner.Adapter.class}).
 */
package devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

@Implements(BluetoothLeScanner.class)
public class LeScanner extends ShadowBluetoothLeScanner {
    /**
     * Shared by every scanner and cleared by the resetter, so advertisements do not leak from one
     * test into the next.
     */
    private static final List<ScanResult> ADVERTISING = new ArrayList<ScanResult>();

    /** A phone reports the advertisement and scan response as 62 bytes, zero padded. */
    public static synchronized void advertise(BluetoothDevice device, int rssi, byte[] record) {
        // The record is zero padded to 62 bytes, so a shorter record parses as it would on a
        // phone.
        ADVERTISING.add(new ScanResult(device, ScanRecord.parseFromBytes(Arrays.copyOf(record, 62)), rssi,
                SystemClock.elapsedRealtimeNanos()));
    }

    @Resetter
    public static synchronized void reset() {
        ADVERTISING.clear();
    }

    static synchronized List<ScanResult> advertising() {
        // Callers get a copy, so the loops below run outside the lock, and a callback that
        // advertises does not change the list being iterated.
        return new ArrayList<ScanResult>(ADVERTISING);
    }

    /** BluetoothAdapter.startLeScan (which Robolectric runs outside the scanner). */
    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        @Implementation
        @Override
        protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
            // Advertisements are reported only when the superclass actually started the scan.
            boolean started = super.startLeScan(serviceUuids, callback);
            for (ScanResult r : started ? advertising() : new ArrayList<ScanResult>()) {
                callback.onLeScan(r.getDevice(), r.getRssi(), r.getScanRecord().getBytes());
            }
            return started;
        }
    }

    @Implementation
    @Override
    protected void startScan(List<ScanFilter> filters, ScanSettings settings, ScanCallback callback) {
        super.startScan(filters, settings, callback);
        // Only a null or empty filter list gets advertisements reported here.
        if (filters == null || filters.isEmpty()) {
            for (ScanResult r : advertising()) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
            }
        }
    }
}
