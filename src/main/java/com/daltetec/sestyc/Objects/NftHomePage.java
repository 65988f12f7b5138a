/*
 * Builds one home-page section from JSON: a localized title, two detail URLs and the list of NFTs
 * in that section. Each element of "nft_list" is turned into an Nft in array order. Parsing stops
 * at the first bad entry, and the JSONException leaves no page at all.
 */
package com.daltetec.sestyc.Objects;

import android.content.Context;

import com.daltetec.sestyc.R;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NftHomePage implements Serializable {
    private final String pageTitle;
    private final String pageDetailUrl;
    private final String pageDetailExtensionUrl;
    /**
     * Filled only by the constructor. The getter returns this same list, so callers share and can
     * change it.
     */
    private final ArrayList<Nft> nftArrayList = new ArrayList<>();


    public NftHomePage(Context context, JSONObject nftHomePageObject) throws JSONException {
        // "title" holds one string per language. The key is the app's current language code, read
        // from the lang string resource.
        pageTitle = nftHomePageObject.getJSONObject("title").getString(context.getString(R.string.lang));
        pageDetailUrl = nftHomePageObject.getString("url");
        pageDetailExtensionUrl = nftHomePageObject.getString("extension_url");

        JSONArray nftListArray = nftHomePageObject.getJSONArray("nft_list");

        // An empty "nft_list" gives a page with an empty, non-null list.
        for (int i = 0; i < nftListArray.length(); i++) {
            JSONObject nftObject = nftListArray.getJSONObject(i);
            nftArrayList.add(new Nft(context, nftObject));
        }
    }

    public ArrayList<Nft> getNftArrayList() {
        return nftArrayList;
    }

    public String getPageDetailExtensionUrl() {
        return pageDetailExtensionUrl;
    }

    public String getPageDetailUrl() {
        return pageDetailUrl;
    }

    public String getPageTitle() {
        return pageTitle;
    }
}
