/*
 * Common contract for search hits: identity, label, name, and actions to view or start the found
 * item.
 */
package com.dalroza.zasovin.workout.search.result;

import android.content.Context;
import android.content.Intent;

public interface SearchResult {
    void setContext(Context context);
    void view();
    void viewForResult();
    void start();
    void startForResult();
    Intent getStartIntent();
    long getId();
    String getLabel();
    String getName();
}
