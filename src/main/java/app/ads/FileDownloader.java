/*
 * Downloads a URL to a local file over HttpURLConnection and reports success as a boolean. The
 * constructor stores the context and replaces the process-wide default HTTPS hostname verifier
 * with one that delegates to the previous default. Each downloadFile call first refreshes the
 * proxy field from the current network and opens the connection through that proxy when one is
 * set. It then streams the body into the file in 1 KB chunks and returns false on any IOException.
 */
package app.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class FileDownloader {

    /**
     * Both timeouts are in milliseconds: 30 s to connect and 30 s between reads.
     */
    private int connectTimeout = 30 * 1000;
    private int readTimeout = 30 * 1000;


    Context context;
    public  FileDownloader(Context context){
        this.context = context;

        installHostnameVerifier();
    }

    /**
     * updateProxy only ever sets this field and never clears it, so a proxy found once stays in
     * use for later downloads by this object.
     */
    Proxy proxy = null;

    // On a mobile connection, use the system's default proxy if one is set.
    private void updateProxy() {

        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        boolean isMobileConn = false;

        if (activeNetwork != null && activeNetwork.isAvailable()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                isMobileConn = true;
            }
        }
        // Only mobile connections consult the system default host and port. Wi-Fi and other types
        // leave the field unchanged.
        if(isMobileConn) {

            String proxyHost = android.net.Proxy.getDefaultHost();
            int port = android.net.Proxy.getDefaultPort();


            if (proxyHost != null){
                InetSocketAddress proxyAdd = new InetSocketAddress(proxyHost, port);
                proxy = new Proxy(Proxy.Type.HTTP, proxyAdd);
            }

        }
    }


    private void installHostnameVerifier() {
        // Delegate to the platform's verifier so host names are still checked.
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        // Setting the default affects every HttpsURLConnection created afterward in the process,
        // not just the ones this downloader opens.
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {

            public boolean verify(String hostname, SSLSession sslSession) {
                return defaultVerifier.verify(hostname, sslSession);
            }
        });
    }

    /**
     * Returns true when the body was copied without an IOException. An HTTP error status surfaces
     * as an IOException from getInputStream and yields false.
     */
    public boolean downloadFile(Context context, String urlAddress, String localpath) {
        boolean success = true;
        URL url;


        updateProxy();

        HttpURLConnection urlConnection = null;


        try {
            url = new URL(urlAddress);


            if (proxy !=null){
                urlConnection = (HttpURLConnection)url.openConnection(proxy);
            }else{
                urlConnection = (HttpURLConnection)url.openConnection();
            }

            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(readTimeout);

            urlConnection.setDoInput(true);
            urlConnection.connect();

            InputStream is = urlConnection.getInputStream();

            File file = new File(localpath);
            // createNewFile does nothing if the file already exists, and the FileOutputStream then
            // truncates it, so an existing file is overwritten. A missing parent directory raises
            // an IOException and the method returns false.
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);

            byte[] buffer = new byte[1024];
            int len = 0;

            // read returns -1 at end of stream, and the loop stops on any value not above zero.
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }

            fos.close();
            is.close();

        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

}
