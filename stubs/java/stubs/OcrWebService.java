/*
 * Listens on a port the system picks, so url() is known only after start(). The key and secret are
 * never read, and every reply, errors included, goes out with status 200. A region's width and
 * height are right minus left and bottom minus top.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

/**
 * Stand-in for the online OCR web service that OnlineOcrEngine posts to (the script's "online"
 * option names its url, key and secret). It runs on 127.0.0.1 and reads the posted image with the
 * same Tesseract reader as the native library's stand-in (TesseractReader): a POST of
 * {"image": Base64 PNG, "key", "secret"} is answered with {"ret": [{"text", "region": [x, y, width,
 * height]}]}, or with {"error"} when there is no image or no reader.
 */
public class OcrWebService {
    private HttpServer http;
    private TesseractReader reader;

    public OcrWebService start() throws IOException {
        reader = TesseractReader.open();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/ocr", this::handle);
        http.start();
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/ocr";
    }

    public void stop() {
        http.stop(0);
        if (reader != null) {
            reader.close();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String reply;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(request.optString("image"))));
            if (image == null || reader == null) {
                reply = new JSONObject().put("error", image == null ? "no image" : "no reader").toString();
            } else {
                int w = image.getWidth();
                int h = image.getHeight();
                JSONArray ret = new JSONArray();
                for (TesseractReader.Line line : reader.read(image.getRGB(0, 0, w, h, null, 0, w), w, h, 0)) {
                    ret.put(new JSONObject().put("text", line.text)
                            .put("region", new JSONArray().put(line.left).put(line.top).put(line.right - line.left).put(line.bottom - line.top)));
                }
                reply = new JSONObject().put("ret", ret).toString();
            }
        } catch (Exception e) {
            reply = "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
