package com.welrira.roamingprotector.light.config;

public final class DefaultUrlSource implements UrlSource {
    @Override
    public final String getUrl() {
        return "http://config.example/roaming_protector/CONFIG_TOKEN/config.json";
    }
}
