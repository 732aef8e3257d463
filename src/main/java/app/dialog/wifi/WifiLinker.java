/*
 * Wraps the system WifiManager for the connect flow. start turns Wi-Fi on if needed and asks for a
 * scan, whose results getScanResults returns later. link builds a configuration for one network,
 * registers it and switches to it. No state is held beyond the manager.
 */
package app.dialog.wifi;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/** The phone's Wi-Fi link: switched on and scanning, and joining a printer's network. */
public class WifiLinker {
    private final WifiManager wifiManager;

    public WifiLinker(Context context) {
        // Uses the application context so the manager does not keep a passed-in activity alive.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void start() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        // The scan runs in the background; getScanResults returns what the last finished scan
        // found.
        wifiManager.startScan();
    }

    public WifiInfo getConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    public List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }

    /** security is the network's capabilities string: WPA/WPA2 take a passphrase, WEP a key, else open. */
    public void link(String ssid, String password, String security) {
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration wants the SSID in double quotes, so Printer becomes "Printer".
        config.SSID = "\"" + ssid + "\"";
        // WPA is checked first, so [WPA2-PSK-CCMP][ESS] takes a passphrase; a null or unmatched
        // string is treated as open.
        if (security != null && security.contains("WPA")) {
            config.preSharedKey = "\"" + password + "\"";
        } else if (security != null && security.contains("WEP")) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int networkId = wifiManager.addNetwork(config);
        // true makes the phone try this network now, disabling the other saved ones.
        wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
    }
}
