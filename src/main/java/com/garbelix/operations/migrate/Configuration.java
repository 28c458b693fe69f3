package com.garbelix.operations.migrate;

/**
 * What init was given: the family conf text and a proxy that answers the game id and secret key
 * at the time they are asked for.
 */
public class Configuration {

    private String familyConfTxt;
    private ConfigurationProxy proxy;

    public String getFamilyConfTxt() {
        return familyConfTxt;
    }

    public void setFamilyConfTxt(String familyConfTxt) {
        this.familyConfTxt = familyConfTxt;
    }

    public void setProxy(ConfigurationProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Read through the proxy on every call, so a proxy whose answers change is seen at once; null
     * while no proxy is set.
     */
    public String getGameId() {
        return proxy == null ? null : proxy.getGameId();
    }

    public String getSecretKey() {
        return proxy == null ? null : proxy.getSecretKey();
    }

    /**
     * Always false in this class.
     */
    public boolean isOAIDEnabled() {
        return false;
    }

    public interface ConfigurationProxy {
        String getGameId();

        String getSecretKey();
    }
}
