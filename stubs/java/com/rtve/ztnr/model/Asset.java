// Stand-in for the maker's URL library's asset (not served): what getURL builds a URL from.
package com.rtve.ztnr.model;

public class Asset {
    private final String id;
    private final ContentType contentType;
    private final Consumer consumer;
    private final String endpoint;

    public Asset(String id, ContentType contentType, Consumer consumer, String endpoint) {
        this.id = id;
        this.contentType = contentType;
        this.consumer = consumer;
        this.endpoint = endpoint;
    }

    public String getId() {
        return id;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public Consumer getConsumer() {
        return consumer;
    }

    public String getEndpoint() {
        return endpoint;
    }
}
