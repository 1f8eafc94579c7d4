/* Stand-in for the WeChat OpenSDK's WXMediaMessage: a shared message (media object, title, description, thumbnail). */
package com.tencent.mm.opensdk.modelmsg;

public final class WXMediaMessage {
    /** What a message carries: WXImageObject, WXTextObject, WXWebpageObject. */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
