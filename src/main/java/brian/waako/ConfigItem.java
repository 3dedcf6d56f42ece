/*
 * An immutable row of the configs table with only the id, SSID and URL columns, which
 * ConfigStore.getAll reads for the list.
 */
package brian.waako;

/**
 * A saved configuration as the configurations list shows it.
 */
public class ConfigItem {
    private final long id;
    private final String ssid;
    private final String url;

    public ConfigItem(long id, String ssid, String url) {
        this.id = id;
        this.ssid = ssid;
        this.url = url;
    }

    public long getId() {
        return id;
    }

    public String getSsid() {
        return ssid;
    }

    public String getUrl() {
        return url;
    }
}
