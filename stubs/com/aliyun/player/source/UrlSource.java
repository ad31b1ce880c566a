// Stand-in for the Aliyun player SDK (a player, renderer and native library that no registry serves):
// a stream's address.
package com.aliyun.player.source;

public class UrlSource {
    private String mUri;

    public void setUri(String uri) {
        mUri = uri;
    }

    public String getUri() {
        return mUri;
    }
}
