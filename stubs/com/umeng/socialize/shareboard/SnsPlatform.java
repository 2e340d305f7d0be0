/** Stand-in for the Umeng share SDK's share-board entry (the SDK is not available here): the keyword and label of a board button. */
package com.umeng.socialize.shareboard;

public class SnsPlatform {

    public String mKeyword;
    public String mShowWord;

    public SnsPlatform(String keyword, String showWord) {
        mKeyword = keyword;
        mShowWord = showWord;
    }
}
