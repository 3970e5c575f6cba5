/*
 * Lets SearchManager fill an adapter's list in place, then reset or commit it.
 */
package com.dalroza.zasovin.workout.search;

import com.dalroza.zasovin.workout.search.result.SearchResult;

import java.util.List;

public interface AdapterWrapper {
    List<SearchResult> getDataSet();
    void resetDataSet();
    void commitDataSet();
}
