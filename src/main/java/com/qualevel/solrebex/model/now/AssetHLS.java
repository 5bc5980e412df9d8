/*
 * Holds a list of adaptive strings plus an AssetHLSFix; the fields are set only from outside and
 * read through getters.
 */
package com.qualevel.solrebex.model.now;

import java.util.List;

public class AssetHLS {

    List<String> adaptive;
    AssetHLSFix fix;

    @Override
    public String toString() {
        return "AssetHLS{" +
                "adaptive=" + adaptive +
                ", fix=" + fix +
                '}';
    }

    public AssetHLSFix getFix() {
        return fix;
    }

    public List<String> getAdaptive() {
        return adaptive;
    }
}
