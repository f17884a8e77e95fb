/*
 * Collects request options through chained setters and writes them as Intent extras for a fetch
 * service that a subclass starts in start. Setting an ID or search params also picks the request
 * type, and the last such call wins because each one overwrites type. Services read the extras
 * back by the same keys, and unbundleQueryMap reverses the query_map extra.
 */
package com.zalbeno.prm.go.api.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Map;

public abstract class ServiceBuilder {
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_URL = "url";

    protected String callingTag;
    protected String providerId;
    protected String practiceId;
    protected String query;
    /**
     * -1 marks an unset page; pageSet, not these values, decides whether addParamsToIntent writes
     * them.
     */
    protected int pageOffset = -1;
    protected int pageSize = -1;
    protected int type = TYPE_USER;
    protected boolean pageSet;

    protected String url;
    protected Map<String, String> queryMap;

    public static final int TYPE_USER =  1;
    public static final int TYPE_PROVIDER = 2;
    public static final int TYPE_QUERY = 3;
    public static final int TYPE_ID = 6;
    public static final int TYPE_PRACTICE = 7;

    public abstract void start(Context context);

    public ServiceBuilder callingTag(String tag) {
        this.callingTag = tag;
        return this;
    }

    public ServiceBuilder providerId(String id) {
        this.providerId = id;
        this.type = TYPE_PROVIDER;
        return this;
    }

    public ServiceBuilder practiceId(String id) {
        this.practiceId = id;
        this.type = TYPE_PRACTICE;
        return this;
    }

    public ServiceBuilder params(String query, int pageOffset, int pageSize) {
        this.query = query;
        this.pageOffset = pageOffset;
        this.pageSize = pageSize;
        this.type = TYPE_QUERY;
        this.pageSet = true;
        return this;
    }

    /**
     * Unlike params, this leaves type alone, so it can follow providerId or practiceId without
     * changing what is fetched.
     */
    public ServiceBuilder page(int offset, int size) {
        this.pageOffset = offset;
        this.pageSize = size;
        this.pageSet = true;
        return this;
    }

    public ServiceBuilder queryMap(Map<String, String> queryMap) {
        this.queryMap = queryMap;
        return this;
    }

    public ServiceBuilder url(String url) {
        this.url = url;
        return this;
    }

    /**
     * Provider, practice and type are always written, null IDs included; paging is written only
     * after params or page, and query and url only when non-empty.
     */
    protected void addParamsToIntent(Intent i) {
        i.putExtra("provider", providerId);
        i.putExtra("practice_id", practiceId);
        i.putExtra(EXTRA_TYPE, type);
        if (pageSet) {
            i.putExtra("page_offset", pageOffset);
            i.putExtra("page_size", pageSize);
        }
        if (!TextUtils.isEmpty(query)) i.putExtra("query", query);
        // The map must implement Serializable, or this cast throws ClassCastException.
        if (queryMap != null) i.putExtra("query_map", (Serializable) queryMap);
        if (!TextUtils.isEmpty(url)) i.putExtra(EXTRA_URL, url);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> unbundleQueryMap(Intent intent) {
        // Returns null when the extra is absent; the cast is unchecked, so the key and value types
        // are not verified here.
        return (intent.hasExtra("query_map") ? (Map<String, String>)
                intent.getSerializableExtra("query_map") : null);
    }
}
