/*
 * Builds a web URL whose last path segment is the NFT code passed through TokenCodec.encode.
 */
package app.links;

import app.util.TokenCodec;

public class NftLinks {

    public static String nftUrl(String nftCode) {
        return "https://web-host.example/nft/" + TokenCodec.encode(nftCode);
    }

}
