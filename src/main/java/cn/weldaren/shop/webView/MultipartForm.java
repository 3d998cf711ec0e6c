/*
 * Sends a multipart/form-data POST over HttpURLConnection. The constructor sets the headers and
 * opens the request body. Each addFormField or addFilePart call then streams one part into the
 * body at once. finish writes the closing boundary, reads the reply and disconnects, so no part
 * can be added after it. Text parts and the reply both use the one charset given to the
 * constructor.
 */
package cn.weldaren.shop.webView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/** A multipart/form-data POST: fields and files are written as they are added, finish() sends it. */
public class MultipartForm {
    private static final String LINE = "\r\n";
    /**
     * The current time in milliseconds makes the boundary differ between forms; it must not appear
     * inside any part's data.
     */
    private final String boundary = "----ShopForm" + System.currentTimeMillis();
    private final HttpURLConnection connection;
    private final String charset;
    private final OutputStream out;

    public MultipartForm(String url, String charset, String cookies) throws IOException {
        this.charset = charset;
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        // Request headers must be set before getOutputStream below, which connects the request.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        if (cookies != null) {
            connection.setRequestProperty("Cookie", cookies);
        }
        out = connection.getOutputStream();
    }

    private void write(String text) throws IOException {
        out.write(text.getBytes(charset));
    }

    public void addFormField(String name, String value) throws IOException {
        // With charset UTF-8, addFormField("_token", "t0k") writes the boundary line, the
        // disposition line, Content-Type: text/plain; charset=UTF-8, a blank line, then t0k and
        // CRLF.
        write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE
                + "Content-Type: text/plain; charset=" + charset + LINE + LINE + value + LINE);
    }

    public void addFilePart(String name, File file) throws IOException {
        // The part's Content-Type is guessed from the file name, so cache.jpg goes as image/jpeg;
        // the raw file bytes follow the blank line unchanged.
        write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + name
                + "\"; filename=\"" + file.getName() + "\"" + LINE + "Content-Type: "
                + URLConnection.guessContentTypeFromName(file.getName()) + LINE + LINE);
        try (InputStream in = new FileInputStream(file)) {
            ImageCacheUtil.copy(in, out);
        }
        write(LINE);
    }

    /** Sends the form and returns the server's reply; a reply that is not OK is an IOException. */
    public String finish() throws IOException {
        // The two trailing dashes mark this as the last boundary.
        write("--" + boundary + "--" + LINE);
        // Closing the body ends the request before the response code is asked for.
        out.close();
        try {
            // Any status other than 200, such as 500, becomes an IOException, so callers handle it
            // like a network failure.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Server returned status " + status);
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                ImageCacheUtil.copy(in, reply);
            }
            // The whole reply is buffered in memory and decoded with the request's charset.
            return reply.toString(charset);
        } finally {
            // Runs on success and on failure, releasing the connection either way.
            connection.disconnect();
        }
    }
}
