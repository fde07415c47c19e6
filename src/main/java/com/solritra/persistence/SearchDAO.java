/*
 * Stores search strings and reads them back as suggestions. addSearchQuery saves a string only
 * when getSearchQuery finds no identical row. getSearchHistory returns at most the ten newest
 * strings, optionally narrowed by a substring.
 */
package com.solritra.persistence;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.solritra.persistence.model.BaseModel;
import com.solritra.persistence.model.SearchHistory;

import java.util.ArrayList;
import java.util.List;

public class SearchDAO
{
    public void addSearchQuery(String query) {
        SearchHistory item = getSearchQuery(query);
        if (item == null) {
            SearchHistory searchHistory = new SearchHistory(query);
            searchHistory.save();
        }
    }

    public ArrayList<String> getSearchHistory(String query) {
        ArrayList<String> searchHistory = new ArrayList<>();
        From from = new Select().from(SearchHistory.class).orderBy("id DESC");
        // An empty query skips the LIKE filter, so the ten newest entries come back; a null query
        // throws here.
        if (!query.isEmpty()) {
            from.where("queryString LIKE ?", "%".concat(query).concat("%"));
        }

        // With id DESC, the query "pot" yields up to ten stored strings containing "pot", latest
        // first.
        List<BaseModel> results = from.limit(10).execute();
        for (BaseModel result : results)
        {
            SearchHistory searchHistoryItem = (SearchHistory)result;
            searchHistory.add(searchHistoryItem.getQueryString());
        }

        return searchHistory;
    }

    public SearchHistory getSearchQuery(String query) {
        return get("queryString", query);
    }

    private SearchHistory get(String column, Object value) {
        return new Select().from(SearchHistory.class)
                .where(column.concat(" = ?"), value)
                .executeSingle();
    }
}
