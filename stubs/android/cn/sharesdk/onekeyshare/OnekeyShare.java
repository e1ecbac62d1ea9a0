/*
 * Stand-in for ShareSDK (cn.sharesdk), which can't be had here: a plain replacement with only
 * the members the app calls. No share platform is installed or set up, so every share reports
 * that its platform is not there.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

/** The one-key share sheet: it keeps what the app sets and, with no platform, offers nothing. */
public class OnekeyShare {
    private String title, titleUrl, text, imagePath, comment, site, siteUrl;
    private ShareContentCustomizeCallback callback;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.callback = callback;
    }

    /** Says that no share platform is installed. */
    public void show(Context context) {
        Toast.makeText(context, "没有可用的分享平台", Toast.LENGTH_SHORT).show();
    }
}
