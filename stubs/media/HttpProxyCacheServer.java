// Stand-in for the caching media proxy behind MyApplication.getProxy() (the video cache library
// is not on Maven Central): media addresses come back as the cached file once it is on disk, else
// as the address itself to stream while a copy is saved in the background.
package media;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class HttpProxyCacheServer {
    private final File cacheDir;
    private final Set<String> loading = Collections.synchronizedSet(new HashSet<String>());

    public HttpProxyCacheServer(Context context) {
        cacheDir = new File(context.getFilesDir(), "mediacache");
    }

    /**
     * The address carries the file's name as its "filename" query value, e.g.
     * "https://host/get?id=3&filename=p1.jpg"; without one it is handed back unchanged.
     */
    public String getProxyUrl(String url) {
        String name = fileName(url);
        if (name.isEmpty()) {
            return url;
        }
        // one copy per address: the same file name under another book's address is another file
        File file = new File(cacheDir, Integer.toHexString(url.hashCode()) + "_" + name);
        if (file.isFile() && file.length() > 0) {
            return file.getAbsolutePath();
        }
        save(url, file);
        return url;
    }

    private static String fileName(String url) {
        int start = url.lastIndexOf("filename=");
        if (start <= 0 || (url.charAt(start - 1) != '&' && url.charAt(start - 1) != '?')) {
            return "";
        }
        start += "filename=".length();
        int end = url.indexOf('&', start);
        // only the last path segment, so a name cannot leave the cache directory
        return new File(end < 0 ? url.substring(start) : url.substring(start, end)).getName();
    }

    private void save(final String url, final File file) {
        if (!loading.add(file.getName())) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File part = new File(file.getPath() + ".part");
                try {
                    cacheDir.mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            return;
                        }
                        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                            byte[] buf = new byte[8192];
                            int n;
                            while ((n = in.read(buf)) > 0) {
                                out.write(buf, 0, n);
                            }
                        }
                        if (!part.renameTo(file)) {
                            part.delete();
                        }
                    } finally {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    Log.w("HttpProxyCacheServer", "not cached: " + url, e);
                    part.delete();
                } finally {
                    loading.remove(file.getName());
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }
}
