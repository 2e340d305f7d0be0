/** Stand-in for banner's OnBannerClickListener (library not served here): told the 1-based position of the tapped page. */
package com.youth.banner.listener;

public interface OnBannerClickListener {
    void OnBannerClick(int position);
}
