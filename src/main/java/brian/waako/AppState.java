/*
 * Three Wi-Fi states: the radio is off, the radio is on but not on a Wi-Fi network, or it is on
 * one.
 */
package brian.waako;

/**
 * The Wi-Fi state that NetworkStateHelper.updateState records in BGService.appState.
 */
public enum AppState {
    WIFI_OFF, DISCONNECTED, CONNECTED
}
