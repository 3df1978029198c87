/*
 * Stand-in for YouTube's thumbnail host (img.youtube.com), whose pictures the video lists show:
 * GET /vi/<video id>/<size>.jpg answers a plain 320x180 picture in one colour per video id. The
 * "durbin.youtubeImages" setting points the app here.
 */
package apiserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

class YoutubeThumbnails {

    void register(ApiServer server) {
        server.rawRoute("/vi/", exchange -> {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            BufferedImage picture = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((parts.length > 2 ? parts[2].hashCode() % 360 : 0) / 360f, 0.5f, 0.8f);
            for (int y = 0; y < 180; y++)
                for (int x = 0; x < 320; x++) picture.setRGB(x, y, rgb);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(picture, "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            } catch (IOException e) {
                // the viewer went away
            }
        });
    }
}
