package com.solritra.controller;

public enum ServerAddresses {

    /**
     * The system properties solritra.baseUrl and solritra.loggerUrl point the app at another
     * server, such as the replacement on this machine's loopback.
     */
    BASE_URL(System.getProperty("solritra.baseUrl", "https://www.audiobook-store.example")),
    BASE_APP("/solriTra"),
    /**
     * Built from BASE_URL and BASE_APP, which must stay declared above it. Its value is BASE_URL
     * followed by "/solriTra/rest/".
     */
    BASE_REST(BASE_URL.getValue().concat(BASE_APP.getValue()).concat("/rest/")),
    BASE_LOGGER(System.getProperty("solritra.loggerUrl", "https://your-api-id.execute-api.us-east-1.amazonaws.com"));

    private String value;

    private ServerAddresses(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
