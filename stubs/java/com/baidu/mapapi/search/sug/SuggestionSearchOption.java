// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search, not served by Maven Central):
// a suggestion question: the keyword and the city to look in.
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {

    String keyword;
    String city;

    public SuggestionSearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public SuggestionSearchOption city(String city) {
        this.city = city;
        return this;
    }
}
