/*
 * Gson model of one article. With no SerializedName, the capitalised field names are the JSON
 * keys, so renaming a field breaks parsing. An absent ArticleId stays 0.
 */
package org.fenvotra.shabbattimes.api.model;

import com.google.gson.annotations.Expose;

/**
 * One article about the week's parsha. Link is a path on the publisher's site.
 */
public class Articles {

    @Expose
    private String Title;

    @Expose
    private String Image;

    @Expose
    private long ArticleId;

    @Expose
    private String Link;

    public String getTitle() {
        return Title;
    }

    public String getImage() {
        return Image;
    }

    public long getArticleid() {
        return ArticleId;
    }

    public String getLink() {
        return Link;
    }
}
