package com.briteren.chaungxinmei.utils.imgbrowser;

/**
 * The state a source of browser items must report.
 */
public interface BrowserDataSource {

    boolean isEmpty();

    boolean hasNext();

    boolean isCached();

    String getTitle();
}
