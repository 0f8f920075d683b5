/*
 * Sends text, image, webpage or video messages to WeChat through its SDK. A lazily created single
 * instance creates the API object once, with the app's package name as the app id. Callers build a
 * ShareContent, typically an image one via createImageContent, and pass it with a scene value to
 * share. share dispatches on the content's type code to a method that fills a media message and a
 * request and hands them to the API. If the API could not be created, share returns false without
 * sending anything.
 */
package org.bradalix.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WeChatShare {
    /**
     * Single shared instance; the Context given on the first call is used only to create the API,
     * and contexts passed later are ignored.
     */
    private static WeChatShare instance;
    /**
     * Stays null when SDK creation failed, which makes every share call return false.
     */
    private IWXAPI api;
    /**
     * Last image content built by createImageContent, reused while the same bitmap is passed in.
     */
    private ShareContent content;

    private WeChatShare(Context context) {
        registerApi(context);
    }

    private String buildTransaction(final String type) {
        // The type prefix followed by the current milliseconds: "video" at 12345 ms gives
        // "video12345", and a null type gives just the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : (type + System.currentTimeMillis());
    }

    public static WeChatShare getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatShare(context);
        }

        return instance;
    }

    private void registerApi(Context context) {
        if (api == null) {
            try {
                String appId = context.getPackageName();
                // A failure here is only logged, leaving api null.
                api = WXAPIFactory.createWXAPI(context, appId, false);
            } catch (Exception | Error e) {
                Log.e("xgame-log", e.toString());
            }
        }
    }

    private boolean shareImage(ShareContent content, final int scene) {
        try {
            Bitmap bmp = content.getBitmap();
            WXImageObject imgObj = new WXImageObject(bmp);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // The thumbnail is scaled to exactly 150x150 whatever the aspect ratio, and
            // compressToJpeg recycles it after encoding; the full bitmap is not recycled and stays
            // usable.
            Bitmap thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
            msg.thumbData = BitmapUtil.compressToJpeg(thumb, true);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("imgshareappdata");
            req.message = msg;
            req.scene = scene;
            // true means the request was handed to the API, whatever sendReq itself returns; only
            // exceptions thrown while building or sending produce false.
            api.sendReq(req);
            return true;
        } catch (Exception | Error e) {
            Log.e("xgame-log", e.toString());
            return false;
        }
    }

    /**
     * Unlike shareImage, this method and the video and webpage senders catch nothing, so their
     * exceptions reach the caller of share.
     */
    private void shareText(ShareContent content, final int scene) {
        String text = content.getText();
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The text serves as both the payload and the message description.
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("textshare");
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    /**
     * Video and webpage messages have the same shape: the URL goes in the media object, and the
     * content's title and text become the title and description.
     */
    private void shareVideo(ShareContent content, final int scene) {
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = content.getUrl();

        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = content.getTitle();
        msg.description = content.getText();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg;
        req.scene = scene;

        api.sendReq(req);
    }

    private void shareWebpage(ShareContent content, final int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = content.getUrl();

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = content.getTitle();
        msg.description = content.getText();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    public ShareContent createImageContent(Bitmap bmp) {
        // The content is kept for the same bitmap and made anew for another one.
        if (content == null || content.getBitmap() != bmp) {
            content = new ImageContent(bmp);
        }

        return content;
    }

    /**
     * Returns true once a share method has been called, and false when shareImage caught an
     * error. The scene value is passed through unchanged.
     */
    public boolean share(ShareContent content, final int scene) {
        boolean ok = true;
        // A null api returns false before content is read.
        if (api == null) {
            ok = false;
        } else {
            // content types: 1 text, 2 image, 3 webpage, 4 video
            switch (content.getType()) {
                case 1:
                    shareText(content, scene);
                    break;
                case 2:
                    ok = shareImage(content, scene);
                    break;
                case 3:
                    shareWebpage(content, scene);
                    break;
                case 4:
                    shareVideo(content, scene);
                    break;
                default:
                    ok = false;
                    break;
            }
        }

        return ok;
    }

    /**
     * The private constructor and the non-static nesting mean that subclasses live inside
     * WeChatShare and that each instance belongs to an enclosing WeChatShare. getType must return
     * one of the codes share switches on, otherwise share reports false.
     */
    abstract class ShareContent {
        private ShareContent() {}

        protected abstract int getType();

        protected abstract Bitmap getBitmap();

        protected abstract String getText();

        protected abstract String getTitle();

        protected abstract String getUrl();
    }

    public class ImageContent extends ShareContent {
        /**
         * Held by reference; createImageContent compares it by identity to decide whether to reuse
         * this content.
         */
        private Bitmap bitmap;

        public ImageContent(Bitmap bmp) {
            super();
            bitmap = bmp;
        }

        @Override
        protected Bitmap getBitmap() {
            return bitmap;
        }

        @Override
        protected String getText() {
            // Image content carries only a bitmap; text, title and URL are null, and shareImage
            // does not read them.
            return null;
        }

        @Override
        protected int getType() {
            // Code 2 routes this content to shareImage in share.
            return 2;
        }

        @Override
        protected String getTitle() {
            return null;
        }

        @Override
        protected String getUrl() {
            return null;
        }
    }
}
