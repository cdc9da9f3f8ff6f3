/*
 * Singleton set of allowed host names plus an on/off flag. has() parses a URL through
 * WebViewUtils.creatMessage, takes its host and tests it against each entry with matchesHost, so
 * an entry admits its own host and any subdomain of it. Entries are added or removed one at a time
 * or in bulk. The flag starts false and changes only through enable() and disable().
 */
package com.calsalia.app.maia.webkit.common;

import com.calsalia.app.maia.base.util.LogUtils;
import com.calsalia.app.maia.core.util.StringUtils;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.app.maia.webkit.util.WebViewUtils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class HostWhiteListProvider {
    public Set<String> whiteList = new HashSet<>();

    /**
     * has() consults only whiteList, so this flag is read separately through isEnable().
     */
    public boolean isEnable;

    public static final class InstanceHolder {
        public static final HostWhiteListProvider INSTANCE = new HostWhiteListProvider();
    }

    private HostWhiteListProvider(){

    }

    public static HostWhiteListProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private boolean hasHost(String url){
        return whiteList.contains(url);
    }

    public void add(String host){
        // Null or empty hosts are skipped.
        if(StringUtils.isNotEmpty(host)){
            whiteList.add(host);
        }
    }

    public void add(Collection<String> host){
        // The collection is added as is; empty strings inside it are stored, but matchesHost
        // returns false for them.
        if(host != null && !host.isEmpty()){
            whiteList.addAll(host);
        }
    }

    public void clear(){
        whiteList.clear();
    }

    public void disable(){
        isEnable = false;
    }

    public void enable(){
        isEnable = true;
    }

    /**
     * Returns false, after logging a warning, when the url is empty or when the parsed message or
     * its host is null or empty. Otherwise it returns true on the first matching entry; since any
     * single match suffices, HashSet iteration order does not change the result.
     */
    public boolean has(String url){
        if(StringUtils.isNotEmpty(url)){
            Message message = WebViewUtils.creatMessage(url);
            if(message != null && StringUtils.isNotEmpty(message.getHost())){
                LogUtils.d(message.getHost()+"|" + whiteList);
                for (String host: whiteList) {
                    if(matchesHost(message.getHost(), host)){
                        return true;
                    }
                }
            }else{
                LogUtils.w("message或host为空|"+url+"|"+message);
            }
        }else{
            LogUtils.w("url为空|"+url);
        }
        return false;
    }

    private static boolean matchesHost(String urlHost, String host){
        if(StringUtils.isEmpty(host)){
            return false;
        }
        String target = urlHost.toLowerCase(Locale.ROOT);
        String entry = host.toLowerCase(Locale.ROOT);
        // Given entry "example.com", the host "API.Example.com" lowercases to "api.example.com",
        // which ends with ".example.com", so it matches. "badexample.com" is neither equal nor
        // ends with ".example.com", so it does not. An entry ".example.com" matches only
        // subdomains, because "example.com" equals neither the entry nor ends with it.
        return target.equals(entry) || target.endsWith(entry.startsWith(".") ? entry : "." + entry);
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void remove(String host) {
        // Removal uses the exact stored string, so case must match how the host was added.
        whiteList.remove(host);
    }
}
