/*
 * Holds the set of server domains, keyed by id, together with the game server IPs and the static
 * and server URL lists derived from those domains. It is built either from an id and url, or from
 * the JSON that toJson writes. setDomains rebuilds the derived lists and overrides the IPs from
 * SdkSession. getCurrentDomain picks a domain by currentId, then by id, then takes the first key,
 * and remembers its choice.
 */
package com.sf.sdk.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sf.sdk.app.SdkSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 域名配置
 */
@SuppressWarnings("unused")
public class DomainConfig {

    private String id;

    private String url;

    /**
     * The domain last returned by getCurrentDomain. It is written out by toJson, so the choice
     * survives a save and restore.
     */
    private String currentId;

    /**
     * Set from SdkSession in setDomains, and replaced by a non-empty JSON array in the JSON
     * constructor.
     */
    private List<String> gameServerIps;

    private List<String> gameStaticUrls;

    private List<String> gameServerUrls;

    /**
     * The JSON constructor uses a LinkedHashMap, so "first key" in getCurrentDomain follows the
     * order in which the JSON keys were read.
     */
    private Map<String, ServerUrls> domains;

    /**
     * Leaves domains null; setDomains must be given a non-empty map before getCurrentDomain is
     * called.
     */
    public DomainConfig(String id, String url) {
        this.id = id;
        this.url = url;
    }

    /**
     * 获取当前地址
     *
     * @return 当前域名地址
     */
    public ServerUrls getCurrentDomain() {
        // For example, with currentId empty, id "a" and domains {"b", "c"}: "a" is not found, so
        // "b" is chosen and stored. An empty map makes arr.get(0) throw IndexOutOfBoundsException.
        String nextId = TextUtils.isEmpty(currentId) ? this.id : currentId;
        ServerUrls domain = domains.get(nextId);
        if (domain == null) {
            List<String> arr = new ArrayList<>(domains.keySet());
            nextId = arr.get(0);
            domain = domains.get(nextId);
        }
        // Storing the choice makes later calls return the same domain until currentId changes.
        currentId = nextId;
        return domain;
    }

    @NonNull
    public JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put("url", url);
        obj.put("currentId", currentId);
        if (domains != null && !domains.isEmpty()) {
            JSONObject domainsObj = new JSONObject();
            for (Map.Entry<String, ServerUrls> entry : domains.entrySet()) {
                domainsObj.put(entry.getKey(), entry.getValue().toJson());
            }
            obj.put("domains", domainsObj);
        }
        if (gameServerIps != null && !gameServerIps.isEmpty()) {
            obj.put("gameServerIps", new JSONArray(gameServerIps));
        }
        return obj;
    }

    /**
     * "id" and "url" are required. Each domain entry must hold apiUrl and customerUrl, or the
     * ServerUrls constructor throws.
     */
    public DomainConfig(JSONObject data) throws JSONException {
        id = data.getString("id");
        url = data.getString("url");
        currentId = data.optString("currentId");
        JSONObject jsonDomains = data.optJSONObject("domains");
        if (jsonDomains != null && jsonDomains.length() > 0) {
            Map<String, ServerUrls> map = new LinkedHashMap<>();
            Iterator<String> iter = jsonDomains.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                JSONObject value = jsonDomains.getJSONObject(key);
                map.put(key, new ServerUrls(value));
            }
            // Going through setDomains builds gameStaticUrls and gameServerUrls and applies the
            // session IPs. That is why this call comes before the gameServerIps block below.
            setDomains(map);
        }
        JSONArray jsonGameServerIps = data.optJSONArray("gameServerIps");
        // A non-empty stored array replaces the session IPs set just above. Empty entries are
        // dropped, so ["x", ""] becomes ["x"].
        if (jsonGameServerIps != null && jsonGameServerIps.length() > 0) {
            gameServerIps = new ArrayList<>(jsonGameServerIps.length());
            for (int i = 0; i < jsonGameServerIps.length(); i++) {
                String ip = jsonGameServerIps.optString(i);
                if (!TextUtils.isEmpty(ip)) {
                    gameServerIps.add(ip);
                }
            }
        }
    }

    public void setCurrentId(String currentId) {
        this.currentId = currentId;
    }

    /**
     * When the map is null or empty, the previous URL lists are left unchanged. Domains with an
     * empty static or server URL add nothing to those lists.
     */
    public void setDomains(Map<String, ServerUrls> domains) {
        this.domains = domains;
        if (domains != null && !domains.isEmpty()) {
            gameStaticUrls = new ArrayList<>();
            gameServerUrls = new ArrayList<>();
            for (ServerUrls value : domains.values()) {
                if (!TextUtils.isEmpty(value.getGameStaticUrl())) {
                    gameStaticUrls.add(value.getGameStaticUrl());
                }
                if (!TextUtils.isEmpty(value.getGameServerUrl())) {
                    gameServerUrls.add(value.getGameServerUrl());
                }
            }
        }

        // The session value is split on commas without trimming: "h1,h2" gives ["h1", "h2"]. It is
        // copied into an ArrayList so the result can be changed.
        String gameServerIp = SdkSession.getInstance().getGameServerIp();
        if (!TextUtils.isEmpty(gameServerIp)) {
            gameServerIps = new ArrayList<>(Arrays.asList(gameServerIp.split(",")));
        }
    }

    @Nullable
    public Map<String, ServerUrls> getDomains() {
        return domains;
    }

    public List<String> getGameServerIps() {
        return gameServerIps;
    }

    public List<String> getGameServerUrls() {
        return gameServerUrls;
    }

    public List<String> getGameStaticUrls() {
        return gameStaticUrls;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Checking this first avoids the null map or empty map failures in getCurrentDomain.
     */
    public boolean hasDomains() {
        return domains != null && !domains.isEmpty();
    }
}
