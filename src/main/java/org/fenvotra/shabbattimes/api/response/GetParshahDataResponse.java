/*
 * Gson model of the parsha answer, mapping "Title" and "Articles" onto fields. Either stays null
 * when its key is missing, so callers of getArticlesList must handle null as well as an empty
 * list.
 */
package org.fenvotra.shabbattimes.api.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.fenvotra.shabbattimes.api.model.Articles;

/**
 * The week's parsha title and the articles about it.
 */
public class GetParshahDataResponse extends BaseResponseModel {

    @SerializedName("Title")
    @Expose
    private String title;

    @SerializedName("Articles")
    @Expose
    private List<Articles> articlesList;

    public String getTitle() {
        return title;
    }

    public List<Articles> getArticlesList() {
        return articlesList;
    }
}
