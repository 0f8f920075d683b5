/*
 * Pins two outputs: the WeChat image share hands the SDK the caller's bitmap with a small JPEG
 * thumbnail, and Md5Util hashes a whole file. Requests are read back from
 * WXAPIFactory.sentRequests, newest last.
 */
package org.bradalix.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ShareAndMd5Test extends GameHost {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void anImageShareSendsTheImageWithA150PxJpegThumbnail() {
        // A 300 by 200 shot, yet the thumbnail must come out 150 by 150, so the source's aspect is
        // not kept.
        Bitmap shot = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        WeChatShare share = WeChatShare.getInstance(RuntimeEnvironment.getApplication());
        WeChatShare.ShareContent content = share.createImageContent(shot);
        assertTrue(share.share(content, 1));

        SendMessageToWX.Req req = WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
        assertTrue(req.transaction.startsWith("imgshareappdata"));
        assertEquals(1, req.scene);
        assertSame(shot, ((WXImageObject) req.message.mediaObject).bitmap);
        // The full image goes over as the very same bitmap, so making the thumbnail must not
        // recycle it.
        assertFalse(shot.isRecycled());
        byte[] thumb = req.message.thumbData;
        // 0xFF 0xD8 opens every JPEG stream, so the thumbnail is JPEG-encoded.
        assertEquals((byte) 0xFF, thumb[0]);
        assertEquals((byte) 0xD8, thumb[1]);
        Bitmap decoded = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        assertEquals(150, decoded.getWidth());
        assertEquals(150, decoded.getHeight());

        Bitmap next = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // The same instance shares again, with scene 0 this time.
        assertTrue(share.share(share.createImageContent(next), 0));
        req = WXAPIFactory.sentRequests.get(WXAPIFactory.sentRequests.size() - 1);
        assertSame(next, ((WXImageObject) req.message.mediaObject).bitmap);
    }

    @Test
    public void md5IsTheUpperCaseHexDigestOfTheWholeFileAndNullForAMissingOne() throws Exception {
        File file = folder.newFile("pack.bin");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.US_ASCII));
        // The digest is written in upper-case hex.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Md5Util.computeMd5(file));
        // A 1 MiB file of zeros checks that the whole file is read, not just one buffer.
        Files.write(file.toPath(), new byte[1 << 20]);
        assertEquals("B6D81B360A5672D80C27430F39153E2C", Md5Util.computeMd5(file));
        // A missing file gives null rather than an exception.
        assertNull(Md5Util.computeMd5(new File(folder.getRoot(), "missing.bin")));
    }
}
