import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Sends an upload to the score server on its own thread. response is null while it waits, then
 * holds the server's reply, or "~" when the network fails. The server's URL is the MIDlet
 * attribute Score-URL, handed on by Midlet.
 */
public class ScoreUploader implements Runnable {
    static String url;
    public volatile String response;
    private String data;

    public void upload(String data) {
        this.data = data;
        this.response = null;
        new Thread(this).start();
    }

    public void run() {
        HttpConnection connection = null;
        try {
            byte[] body = this.data.getBytes("UTF-8");
            connection = (HttpConnection) Connector.open(url);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Length", String.valueOf(body.length));
            OutputStream out = connection.openOutputStream();
            out.write(body);
            out.close();
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                this.response = "~";
                return;
            }
            InputStream in = connection.openInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                reply.write(b);
            }
            in.close();
            this.response = new String(reply.toByteArray(), "UTF-8");
        } catch (Exception e) {
            this.response = "~";
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
