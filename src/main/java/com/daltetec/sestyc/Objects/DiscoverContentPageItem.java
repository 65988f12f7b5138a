/*
 * Holds one discover content page entry: a name, a URL and a URL extension, plus two integer
 * codes. All five are fixed in the constructor and read back only through getters.
 */
package com.daltetec.sestyc.Objects;

import java.io.Serializable;

public class DiscoverContentPageItem implements Serializable {

    private String pageName, pageUrl, pageUrlExtension;
    /**
     * These two ints are package-private, so classes in this package can change them directly even
     * though there are no setters. Their code values are not defined here.
     */
    int pageType, expandType;

    public DiscoverContentPageItem(String pageName, String pageUrl, String pageUrlExtension, int pageType, int expandType) {
        this.pageName = pageName;
        this.pageUrl = pageUrl;
        this.pageUrlExtension = pageUrlExtension;
        this.pageType = pageType;
        this.expandType = expandType;
    }

    public int getExpandType() {
        return expandType;
    }

    public String getPageName() {
        return pageName;
    }

    public int getPageType() {
        return pageType;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getPageUrlExtension() {
        return pageUrlExtension;
    }
}
