package com.yc.qiyeneiwai.portal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yc.qiyeneiwai.Gallery;
import com.yc.qiyeneiwai.Devices;
import com.yc.qiyeneiwai.AppDriver;
import com.yc.qiyeneiwai.Backend;
import com.yc.qiyeneiwai.Flows;
import com.yc.qiyeneiwai.activity.ShowBigImage;
import com.yc.qiyeneiwai.activity.company.CompanyApplyDetailActivity;
import com.yc.qiyeneiwai.view.photoview.PhotoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Viewing a picture full screen and saving it (an applicant's photo seen by the company admin). */
@RunWith(RobolectricTestRunner.class)
public class ShowPictureTest {

    @Before
    public void setUp() {
        Backend.get();
    }

    /** The applicant's phone uploads a photo (multipart, as the app's upload does); returns its address. */
    private static String upload(byte[] png) throws Exception {
        String boundary = "----portal" + System.nanoTime();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"id.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(png);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Backend.get().port() + "/").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = c.getOutputStream()) {
            body.writeTo(out);
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                    .getAsJsonObject("data").get("url").getAsString();
        }
    }

    @Test
    public void theAdminViewsAnApplicantsPhotoFullScreenAndSavesIt() throws Exception {
        String bossPhone = Flows.newPhone();
        String boss = Flows.registerOverHttp(bossPhone, "abc12345", "图片老板");
        JsonObject company = Flows.api("5c0e01584da53e173c2a580a", "uid", boss, "company_name", "看图" + bossPhone + "公司",
                "scale", "1-20人", "username", "图片老板", "province", "北京市", "city", "北京市", "county", "东城区",
                "phone", bossPhone).getAsJsonObject("group");
        String applicantPhone = Flows.newPhone();
        String applicant = Flows.registerOverHttp(applicantPhone, "abc12345", "带图小孙");
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        String photo = upload(png.toByteArray());
        Flows.api("5bf758ded6ef0c72c8860045", "uid", applicant, "cid", company.get("_id").getAsString(),
                "username", "带图小孙", "phone", applicantPhone, "reason", "应聘", "photo", photo);

        Gallery gallery = Robolectric.setupContentProvider(Gallery.class, "media");
        AppDriver app = Flows.signedIn(bossPhone, "abc12345");
        Flows.tab(app, 2);
        app.tap("tv_address_list");
        app.waitFor(0.5);
        app.tap("lea_com_app");
        assertTrue(app.waitUntil(() -> app.shows("txt_username")));
        Devices.tapRow(app, "txt_username", 1);
        assertTrue(app.top() instanceof CompanyApplyDetailActivity);
        app.tap("p1");
        assertTrue(app.top() instanceof ShowBigImage);
        PhotoView image = (PhotoView) app.find("image", 1);
        assertTrue(app.waitUntil(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 40));
        app.tap("lea_download");
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        assertEquals(1, gallery.images.size());
        Bitmap saved = BitmapFactory.decodeFile(gallery.images.get(0)[0]);
        assertEquals(40, saved.getWidth());
        int pixel = saved.getPixel(20, 15); // red, as JPEG keeps it
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 40 && Color.blue(pixel) < 40);
    }
}
